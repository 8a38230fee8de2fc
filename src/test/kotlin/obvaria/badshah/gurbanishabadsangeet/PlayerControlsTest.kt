/*
 * Robolectric tests that start play-all on a Gurbani / Shabad category and then control the shared
 * MyApplication.player from outside the activity. They do so through the media notification's
 * actions and through a Bluetooth disconnect broadcast. playAll launches the app, presses
 * playAllBtn and waits until the player plays. tap then finds a notification action by its title
 * and hands its saved intent straight to a new PlayerOptions receiver. Each step is followed by a
 * short Phone.run so the player's state has settled before it is asserted.
 */
package obvaria.badshah.gurbanishabadsangeet

import android.app.NotificationManager
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.view.View
import androidx.core.app.NotificationCompat
import com.google.android.exoplayer2.Player
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import obvaria.badshah.gurbanishabadsangeet.receivers.PlayerOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class PlayerControlsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This throws if no player exists, so it is used only after playAll has waited for playback.
     */
    private val player get() = MyApplication.player!!

    private fun playAll(category: Int): android.app.Activity {
        val activity = Phone.launch()
        openCategory(activity, "Gurbani / Shabad", category)
        activity.findViewById<View>(R.id.playAllBtn).performClick()
        assertTrue(Phone.waitFor { MyApplication.player?.isPlaying == true })
        return activity
    }

    // Taps the media notification's button of that title: the phone hands its explicit broadcast to the
    // receiver the manifest declares (Robolectric would hand it to the dynamically registered one too)
    private fun tap(title: String) {
        // The result is ignored: tap reads the notification whether or not the player became
        // ready.
        Phone.waitFor { player.playbackState == Player.STATE_READY }
        // Actions are matched by title, and first throws NoSuchElementException when no action has
        // that title, which fails the test.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        (0 until NotificationCompat.getActionCount(notification)).map { NotificationCompat.getAction(notification, it)!! }
            .first { it.title == title }.actionIntent!!.let { PlayerOptions().onReceive(app, shadowOf(it).savedIntent) }
        Phone.run(300)
    }

    @Test
    fun theMediaNotificationDrivesThePlayer() {
        val activity = playAll(1)
        // the notification's media session shows the song playing
        assertEquals("Rehras Sahib" to "Bhai Nirmal Singh", MyApplication.songTitle to MyApplication.songArtist)

        tap("Next")
        // Indexes count from 0 in the play-all queue, so Next moves to the second track.
        assertEquals(1, player.currentWindowIndex)
        tap("Previous")
        assertEquals(0, player.currentWindowIndex)
        tap("Pause")
        assertFalse(player.isPlaying)
        tap("Play")
        assertTrue(player.isPlaying)
        tap("Stop")
        // Stop does more than pause: it hides the video view and empties the list held on
        // BaseActivity itself.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.video_view).visibility)
        assertTrue(BaseActivity.allUrlsToPlay.isEmpty())
        assertFalse(player.isPlaying)
    }

    @Test
    fun aBluetoothHeadsetDisconnectingPausesPlayback() {
        playAll(0)
        // Only the action is set, with no device extra, so pausing must depend on the action
        // alone.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED))
        Phone.run(300)
        assertFalse(player.isPlaying)
    }
}
