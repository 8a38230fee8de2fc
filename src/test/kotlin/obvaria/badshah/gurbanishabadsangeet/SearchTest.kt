/*
 * Robolectric tests of the search field on the Gurbani / Shabad list. Results show category names
 * in tvName, or track names in tvSongName once tvGurbaniSangeet is tapped, and a found category
 * opens its tracks, which then download and play. openSearch opens the list, taps tvSearch and
 * allows 500 ms of run time. Every text change is likewise followed by Phone.run before the
 * results are read.
 */
package obvaria.badshah.gurbanishabadsangeet

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import obvaria.badshah.gurbanishabadsangeet.Phone.texts
import obvaria.badshah.gurbanishabadsangeet.adapters.CategoryGurbaniAdapter
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchTest : AppTest() {

    // The search field of the Gurbani / Shabad list
    private fun openSearch(): Activity {
        val activity = Phone.launch()
        Phone.openCategories(activity, "Gurbani / Shabad")
        activity.findViewById<View>(R.id.tvSearch).performClick()
        Phone.run(500)
        return activity
    }

    @Test
    fun searchFindsCategoriesAndTracksFromThreeCharacters() {
        val activity = openSearch()
        val field = activity.findViewById<EditText>(R.id.et_search)
        val results = activity.findViewById<RecyclerView>(R.id.rvSearch)

        field.setText("nirmal")
        Phone.run(500)
        // The lowercase query finds a capitalized name, so matching ignores case.
        assertEquals(listOf("Bhai Nirmal Singh"), texts(results, R.id.tvName))

        // Tapping tvGurbaniSangeet switches the same field and list to track results, shown with a
        // Name: prefix.
        activity.findViewById<View>(R.id.tvGurbaniSangeet).performClick()
        field.setText("vaar")
        Phone.run(500)
        assertEquals(listOf("Name: Basant Ki Vaar", "Name: Asa Di Vaar"), texts(results, R.id.tvSongName))

        // Three spaces hide the list just as two letters or empty text do, so blanks alone do not
        // count as a query.
        for (short in listOf("va", "   ", "")) {
            field.setText(short)
            Phone.run(200)
            assertEquals(View.GONE, results.visibility)
        }
    }

    @Test
    fun aFoundCategoryOpensItsTracks() {
        val activity = openSearch()
        activity.findViewById<EditText>(R.id.et_search).setText("nirmal")
        val results = Phone.list(activity, R.id.rvSearch)
        // The tap waits for adapterClickingEnable, the adapter's flag for accepting clicks.
        Phone.waitFor { (results.adapter as CategoryGurbaniAdapter).adapterClickingEnable }
        results.getChildAt(0).performClick()
        val tracks = Phone.list(activity, R.id.rvPlayList)
        assertEquals(listOf("Name: Rehras Sahib", "Name: Asa Di Vaar", "Name: Shabad Hazare"), texts(tracks, R.id.tvSongName))
        // its tracks download and play as in any category
        tapTrack(tracks, 0, R.id.downloadBtn)
        assertTrue(Phone.waitFor { MyApplication.player?.isPlaying == true })
    }
}
