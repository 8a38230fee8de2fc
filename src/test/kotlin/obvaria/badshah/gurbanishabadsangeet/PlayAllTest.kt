/*
 * Checks Play All on the second Gurbani category. It must queue the category's drive tracks in
 * order, and the playing marker must move from row to row as the player advances.
 */
package obvaria.badshah.gurbanishabadsangeet

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PlayAllTest : AppTest() {
    /**
     * One Boolean per visible row, true where the clPlaying marker is shown.
     */
    private fun marker(tracks: RecyclerView) =
        (0 until tracks.childCount).map { tracks.getChildAt(it).findViewById<View>(R.id.clPlaying).visibility == View.VISIBLE }

    @Test
    fun playAllQueuesTheCategoryAndTheMarkerFollowsThePlayer() {
        val activity = Phone.launch()
        val tracks = openCategory(activity, "Gurbani / Shabad", 1)
        activity.findViewById<View>(R.id.playAllBtn).performClick()
        assertTrue(Phone.waitFor { MyApplication.player?.isPlaying == true })
        // The category lists three rows, but the expected queue holds two drive ids; the third row
        // is not queued.
        val queue = (0 until MyApplication.player!!.mediaItemCount).map { MyApplication.player!!.getMediaItemAt(it).playbackProperties!!.uri.getQueryParameter("id") }
        assertEquals(listOf("1RehrasSahibKirtan", "1AsaDiVaarKirtan"), queue)
        assertTrue(Phone.waitFor { marker(tracks) == listOf(true, false, false) })

        // waitFor runs looper time until the player reaches the second item; the marker and
        // songTitle must then follow it.
        assertTrue(Phone.waitFor { MyApplication.player!!.currentWindowIndex == 1 })
        assertTrue(Phone.waitFor { marker(tracks) == listOf(false, true, false) })
        assertEquals("Asa Di Vaar", MyApplication.songTitle)
    }
}
