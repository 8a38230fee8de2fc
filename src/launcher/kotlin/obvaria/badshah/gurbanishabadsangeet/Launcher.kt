package obvaria.badshah.gurbanishabadsangeet

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import obvaria.badshah.gurbanishabadsangeet.Phone.run
import obvaria.badshah.gurbanishabadsangeet.Phone.screenshot
import obvaria.badshah.gurbanishabadsangeet.Phone.texts
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Starts the app the way the phone's launcher does (Robolectric is the phone here), against the
// stand-in network: prints what the home screen shows, taps "Gurbani / Shabad" and prints the
// category grid, saving a screenshot of each screen in target/.
@RunWith(RobolectricTestRunner::class)
class Launcher {

    @Test
    fun start() {
        val activity = Phone.launch()
        val home = activity.findViewById<RecyclerView>(R.id.rvMainOptions)
        run(2000)
        println("Home screen options: " + texts(home, R.id.optionTitle))
        screenshot(activity.window.decorView, "target/home.png")

        val grid = Phone.openCategories(activity, "Gurbani / Shabad")
        run(2000)
        println(activity.findViewById<TextView>(R.id.tvTitle).text.toString() + " categories: " + texts(grid, R.id.tvName))
        screenshot(activity.window.decorView, "target/categories.png")
    }
}
