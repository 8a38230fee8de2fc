package obvaria.badshah.gurbanishabadsangeet

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

// Each test is one run of the app's process: at its end, what the process kept goes with it
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    // From home, the tracks of a category
    fun openCategory(activity: Activity, option: String, category: Int): RecyclerView {
        // category is the index of a laid-out cell of the grid.
        Phone.openCategories(activity, option).getChildAt(category).performClick()
        return Phone.list(activity, R.id.rvPlayList)
    }

    fun pressBack(activity: Activity) {
        // Both halves are sent: the activity handles back on key up, after the key down has begun
        // tracking it.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        Phone.run(500)
    }

    fun tapDialogButton(id: Int) {
        // Only the latest dialog is used. An earlier one still open is not the one tapped.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        Phone.run(200)
    }

    // Taps a track that is not downloaded, then the dialog's button
    fun tapTrack(tracks: RecyclerView, index: Int, button: Int) {
        tracks.getChildAt(index).performClick()
        // Gives the row's dialog 300 ms to show before its button is tapped.
        Phone.run(300)
        tapDialogButton(button)
    }

    // Taps a downloaded track's delete button and confirms
    fun delete(tracks: RecyclerView, index: Int) {
        tracks.getChildAt(index).findViewById<View>(R.id.deleteBtn).performClick()
        Phone.run(300)
        tapDialogButton(R.id.yesBtn)
    }

    /**
     * Robolectric keeps the loaded classes between tests, so statics live on. Each one is set back
     * here, or the next test would start with this one's player, lists and flags.
     */
    @After
    fun endProcess() {
        // Stopping Koin lets the next launch start it again without meeting a running context.
        stopKoin()
        // The player is released before its reference is dropped, so its threads end with the
        // test.
        MyApplication.player?.release()
        MyApplication.player = null
        MyApplication.songTitle = ""
        MyApplication.songArtist = ""
        BaseActivity.songsList = false
        BaseActivity.hashSet = HashSet()
        BaseActivity.allUrlsToPlay.clear()
        BaseActivity.mediaItemsList.clear()
        BaseActivity.mediaIsPlaying = false
        BaseActivity.playingAllMusicActive = false
        BaseActivity.isJsonDownloadingActive = false
        BaseActivity.list.clear()
    }
}
