/*
 * Checks how the category grid gets its catalogue. On a first visit it is downloaded, with a
 * percentage that counts up, and stored encrypted. On later visits it is read from storage, and
 * the update card downloads it again. It also covers a server that is down and images that fail to
 * load. Every test starts with Phone.launch and moves time forward through Phone, so waits are in
 * the looper's time. Tests that stop StandInNetwork start it again as their last step.
 */
package obvaria.badshah.gurbanishabadsangeet

import android.os.Environment
import android.view.View
import android.widget.TextView
import java.io.File
import obvaria.badshah.gurbanishabadsangeet.Phone.texts
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity
import obvaria.badshah.gurbanishabadsangeet.adapters.CategoryGurbaniAdapter
import obvaria.badshah.gurbanishabadsangeet.adapters.CategoryPaathAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class CatalogueTest : AppTest() {
    /**
     * A getter, so each read builds the path from the application of the running test; the file it
     * names need not exist.
     */
    private val catalogue
        get() = File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Meta$$%3001%**lassan((((Data)))).acc")

    @Test
    fun firstVisitDownloadsTheCatalogueAndShowsTheCategoriesWithImages() {
        // the phone (Android 15) never grants the legacy storage permission, which the app's own folders don't need
        val activity = Phone.launch()
        Phone.tapOption(activity, "Gurbani / Shabad")
        val grid = Phone.list(activity, R.id.rv_4_seasons)
        val progress = activity.findViewById<TextView>(R.id.txtProgress)
        // While the download runs, the text must be a percentage with no leading zero, such as 7%
        // or 100%; 0% or an empty text fails the match.
        assertTrue(progress.text.matches(Regex("[1-9][0-9]*%")))
        // the progress counts up to 100% a step at a time
        val shown = HashSet<String>()
        assertTrue(Phone.waitFor { shown.add(progress.text.toString()); progress.text.toString() == "100%" })
        // The set keeps only distinct texts seen at each 100 ms poll, so more than ten means the
        // figure passed through many values before 100%.
        assertTrue(shown.size > 10)
        assertEquals(listOf("Bhai Harjinder Singh", "Bhai Nirmal Singh"), texts(grid, R.id.tvName))
        // stored encrypted, not as the server's text
        assertFalse(catalogue.readText().contains("Bhai Harjinder Singh"))
        // The test expects the adapter's adapterClickingEnable flag to come on once loading ends;
        // other tests wait for it before tapping a category.
        assertTrue(Phone.waitFor { (grid.adapter as CategoryGurbaniAdapter).adapterClickingEnable })
    }

    @Test
    fun laterVisitReadsTheStoredCatalogueAndTheUpdateCardDownloadsItAgain() {
        val activity = Phone.launch()
        Phone.tapOption(activity, "Paath")
        Phone.list(activity, R.id.rv_4_seasons)
        val firstDownload = catalogue.lastModified()
        pressBack(activity)
        // This is real time, not looper time: a rewrite after it gets a lastModified at least a
        // second later, so a new download can be told from the stored file even where file times
        // are kept to whole seconds.
        Thread.sleep(1100)

        Phone.tapOption(activity, "Paath")
        val grid = Phone.list(activity, R.id.rv_4_seasons)
        assertEquals(listOf("Nitnem", "Sukhmani Sahib"), texts(grid, R.id.tvName))
        // the stored file, unless the occasional random refresh ("Updating..") ran
        assertTrue(catalogue.lastModified() == firstDownload || ShadowToast.showedToast("Updating.."))

        val updateCard = activity.findViewById<View>(R.id.cvWhoViewMe)
        assertEquals(View.VISIBLE, updateCard.visibility)
        updateCard.performClick()
        // The tap hides the grid at once, before any time is run. waitFor then expects the grid
        // back with two items, and the newer lastModified shows the file was written again.
        assertEquals(View.GONE, grid.visibility)
        assertTrue(Phone.waitFor { grid.visibility == View.VISIBLE && (grid.adapter as CategoryPaathAdapter).itemCount == 2 })
        assertTrue(catalogue.lastModified() > firstDownload)
    }

    @Test
    fun serverDownShowsServerBusyAndLeavesNoPartFile() {
        StandInNetwork.stop()
        val activity = Phone.launch()
        // Phone.launch calls StandInNetwork.start itself, so the server has to be stopped again
        // after launch for the tap to meet no server.
        StandInNetwork.stop()
        Phone.tapOption(activity, "Gurbani / Shabad")
        assertTrue(Phone.waitFor { ShadowToast.showedToast("Server is Busy!\nTry after some time..") })
        // The failed download must leave no catalogue file, not even a partial one.
        assertFalse(catalogue.exists())
        // the failed download no longer holds the list
        pressBack(activity)
        // Back returns to a home list that still shows its two options.
        assertEquals(listOf("Gurbani / Shabad", "Paath"), texts(Phone.list(activity, R.id.rvMainOptions), R.id.optionTitle))
        StandInNetwork.start()
    }

    @Test
    fun categoriesWhoseImagesFailToLoadStillOpen() {
        val activity = Phone.launch()
        Phone.tapOption(activity, "Gurbani / Shabad")
        // offline once the catalogue is in, before the images load
        assertTrue(Phone.waitFor { catalogue.exists() && !BaseActivity.isJsonDownloadingActive })
        StandInNetwork.stop()
        val grid = Phone.list(activity, R.id.rv_4_seasons)
        assertTrue(Phone.waitFor { (grid.adapter as CategoryGurbaniAdapter).adapterClickingEnable })
        // Index 1 is the second category; its three tracks must list even though the network went
        // down before its image loaded.
        grid.getChildAt(1).performClick()
        assertEquals(listOf("Name: Rehras Sahib", "Name: Asa Di Vaar", "Name: Shabad Hazare"), texts(Phone.list(activity, R.id.rvPlayList), R.id.tvSongName))
        StandInNetwork.start()
    }
}
