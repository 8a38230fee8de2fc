/*
 * Robolectric tests of a category's track rows: streaming a track, downloading and replaying it,
 * deleting it, and a download that must leave nothing behind. Each test launches the app, opens a
 * category and taps a button in one row. It then waits through waitUntilPlaying or Phone.waitFor
 * before asserting, since playback and downloads finish asynchronously. The results show up in the
 * shared MyApplication.player and in the files directory.
 */
package obvaria.badshah.gurbanishabadsangeet

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import java.io.File
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class PlaybackTest : AppTest() {
    private val filesDir get() = RuntimeEnvironment.getApplication().filesDir
    /**
     * getChildAt counts the row views currently attached, which match adapter positions only while
     * the list is unscrolled.
     */
    private fun row(tracks: RecyclerView, i: Int) = tracks.getChildAt(i)
    private fun playing() = MyApplication.player!!.currentMediaItem!!.playbackProperties!!.uri.toString()

    private fun waitUntilPlaying(uri: String) {
        // The && keeps playing() from running before the player exists and plays, so the !! calls
        // in it cannot throw while a download is still under way.
        assertTrue(Phone.waitFor { MyApplication.player?.isPlaying == true && playing() == uri })
    }

    @Test
    fun viewOnlineStreamsTheDriveTrackWithTheMediaNotification() {
        val activity = Phone.launch()
        val tracks = openCategory(activity, "Gurbani / Shabad", 0)
        tapTrack(tracks, 0, R.id.viewOnlineBtn)

        // The stub server maps the id parameter of this address to
        // stubs/drive/1JapjiSahibKirtan.m4a.
        waitUntilPlaying("https://drive.google.com/uc?export=download&id=1JapjiSahibKirtan")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.video_view).visibility)
        val notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        assertEquals("Media Running", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Japji Sahib", MyApplication.songTitle)
    }

    @Test
    fun downloadSavesTheTrackThenPlaysItAndDeleteRemovesIt() {
        val activity = Phone.launch()
        val tracks = openCategory(activity, "Gurbani / Shabad", 0)
        tapTrack(tracks, 1, R.id.downloadBtn)

        val file = File(filesDir, "Anand SahibPlusBhai Harjinder SinghPlus1.m4a")
        waitUntilPlaying(android.net.Uri.fromFile(file).toString())
        // Equal lengths with the file the stub serves show that the whole body was written, not
        // just that a file exists.
        assertEquals(File("stubs/drive/1AnandSahibKirtan.m4a").length(), file.length())
        assertEquals(100, row(tracks, 1).findViewById<ProgressBar>(R.id.pBarVidUrl).progress)

        // a downloaded track plays at once, without the dialog
        val dialog = ShadowDialog.getLatestDialog()
        // Stopping first means the following waitUntilPlaying can only pass through the new row
        // click.
        MyApplication.player!!.stop()
        row(tracks, 1).performClick()
        Phone.run(300)
        // This is an identity check: any dialog the click had shown would now be the latest one.
        assertTrue(dialog === ShadowDialog.getLatestDialog())
        waitUntilPlaying(android.net.Uri.fromFile(file).toString())

        delete(tracks, 1)
        assertFalse(file.exists())
        assertEquals(0, row(tracks, 1).findViewById<ProgressBar>(R.id.pBarVidUrl).progress)
        assertEquals(View.GONE, row(tracks, 1).findViewById<View>(R.id.deleteBtn).visibility)
    }

    @Test
    fun deletingAFileAlreadyGoneSaysSo() {
        val activity = Phone.launch()
        val tracks = openCategory(activity, "Paath", 0)
        tapTrack(tracks, 0, R.id.downloadBtn)
        val file = File(filesDir, "Jaap SahibPlusGiani Thakur SinghPlus1.m4a")
        // Waiting for the delete button gives the download time to write the file; if the file was
        // not there, file.delete() returns false and the test fails.
        assertTrue(Phone.waitFor { row(tracks, 0).findViewById<View>(R.id.deleteBtn).visibility == View.VISIBLE })
        assertTrue(file.delete())

        delete(tracks, 0)
        assertEquals("File Already Deleted!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aTrackTheServerLacksLeavesNoPartFile() {
        val activity = Phone.launch()
        val tracks = openCategory(activity, "Paath", 0)
        tapTrack(tracks, 2, R.id.downloadBtn)
        // Nothing is awaited here, because nothing should change: three seconds of run time pass
        // before the checks on the file, the progress bar and the player.
        Phone.run(3000)
        assertFalse(File(filesDir, "Anand SahibPlusGiani Thakur SinghPlus1.m4a").exists())
        assertEquals(0, row(tracks, 2).findViewById<ProgressBar>(R.id.pBarVidUrl).progress)
        // A player that was never created counts as idle through the ?: default.
        assertEquals(Player.STATE_IDLE, MyApplication.player?.playbackState ?: Player.STATE_IDLE)
    }
}
