/*
 * Checks the Downloaded list, built from .m4a files in the app's files folder. It covers the
 * list's order and count, Play All queueing the local files, deleting items down to an empty list,
 * and the busy and nothing-to-play toasts. Each file is put in place before launch by copying one
 * stub recording under a track's name. openDownloaded visits the Paath grid before the list, so a
 * catalogue is stored first.
 */
package obvaria.badshah.gurbanishabadsangeet

import android.widget.TextView
import java.io.File
import obvaria.badshah.gurbanishabadsangeet.Phone.texts
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class DownloadedListTest : AppTest() {
    private val filesDir get() = RuntimeEnvironment.getApplication().filesDir

    // tracks downloaded on an earlier run of the app
    private fun downloaded(vararg names: String) = names.map { name ->
        File("stubs/drive/1JapjiSahibKirtan.m4a").copyTo(File(filesDir, "$name.m4a"))
    }

    /**
     * Opening Paath and backing out stores a catalogue before Downloaded is tapped; the test that
     * skips this step expects the busy toast instead.
     */
    private fun openDownloaded(): android.app.Activity {
        val activity = Phone.launch()
        Phone.openCategories(activity, "Paath")
        pressBack(activity)
        Phone.tapOption(activity, "Downloaded")
        return activity
    }

    @Test
    fun theDownloadedListPlaysAllItsLocalFiles() {
        val files = downloaded("Japji SahibPlusBhai Harjinder SinghPlus1", "Kirtan SohilaPlusBhai Gurpreet SinghPlus1")
        val activity = openDownloaded()
        val list = Phone.list(activity, R.id.rvPlayList)
        // The second file created is expected first, and the count matches the two rows.
        assertEquals(listOf("Name: Kirtan Sohila", "Name: Japji Sahib"), texts(list, R.id.tvSongName))
        assertEquals("2", activity.findViewById<TextView>(R.id.tvTitleCount).text.toString())

        activity.findViewById<android.view.View>(R.id.playAllBtn).performClick()
        assertTrue(Phone.waitFor { MyApplication.player?.isPlaying == true })
        // The queue holds each item's file path and must follow the list's order, second file
        // first.
        val queue = (0 until MyApplication.player!!.mediaItemCount).map { MyApplication.player!!.getMediaItemAt(it).playbackProperties!!.uri.path }
        assertEquals(listOf(files[1].absolutePath, files[0].absolutePath), queue)
    }

    @Test
    fun deletingFromTheDownloadedListDropsTheItemAndClosesTheEmptyList() {
        downloaded("Jaap SahibPlusGiani Thakur SinghPlus1", "Rehras SahibPlusBhai Nirmal SinghPlus1")
        val activity = openDownloaded()
        val list = Phone.list(activity, R.id.rvPlayList)
        // Each delete confirms with the dialog's yes button; the row goes away and the count drops
        // from 2 to 1.
        delete(list, 0)
        assertEquals(listOf("Name: Rehras Sahib"), texts(list, R.id.tvSongName))
        assertEquals("1", activity.findViewById<TextView>(R.id.tvTitleCount).text.toString())
        delete(list, 0)
        // Deleting the last item closes the empty list, and home lists only its two options, with
        // Downloaded no longer among them.
        assertEquals(listOf("Gurbani / Shabad", "Paath"), texts(Phone.list(activity, R.id.rvMainOptions), R.id.optionTitle))
    }

    @Test
    fun withoutAStoredCatalogueTheDownloadedListSaysTheServerIsBusy() {
        // the earlier run's catalogue went with a refresh that failed
        downloaded("Jaap SahibPlusGiani Thakur SinghPlus1")
        // Without a visit to a category, no catalogue is stored, and the Downloaded tap is
        // expected to end in the busy toast within 500 ms.
        val activity = Phone.launch()
        Phone.tapOption(activity, "Downloaded")
        Phone.run(500)
        assertEquals("Server is Busy!\nTry after some time..", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun playAllWithNothingLeftToPlaySaysSo() {
        val files = downloaded("Jaap SahibPlusGiani Thakur SinghPlus1")
        val activity = openDownloaded()
        Phone.list(activity, R.id.rvPlayList)
        // The list was built while the file existed; deleting it afterwards leaves Play All
        // nothing it can play.
        files[0].delete()
        activity.findViewById<android.view.View>(R.id.playAllBtn).performClick()
        Phone.run(300)
        assertEquals("No media found to play", ShadowToast.getTextOfLatestToast())
    }
}
