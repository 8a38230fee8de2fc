package obvaria.badshah.gurbanishabadsangeet

import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test

class HomeTest : AppTest() {

    @Test
    fun startShowsTheHomeOptions() {
        val activity = Phone.launch()
        val options = Phone.texts(activity.findViewById<RecyclerView>(R.id.rvMainOptions), R.id.optionTitle)
        assertEquals(listOf("Gurbani / Shabad", "Paath"), options)
    }
}
