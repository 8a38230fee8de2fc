package obvaria.badshah.gurbanishabadsangeet

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

// Each test is one run of the app's process: at its end, what the process kept goes with it
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    // Taps a track that is not downloaded, then the dialog's button
    fun tapTrack(tracks: RecyclerView, index: Int, button: Int) {
        tracks.getChildAt(index).performClick()
        Phone.run(300)
        Phone.tapDialogButton(button)
    }

    // Taps a downloaded track's delete button and confirms
    fun delete(tracks: RecyclerView, index: Int) {
        tracks.getChildAt(index).findViewById<View>(R.id.deleteBtn).performClick()
        Phone.run(300)
        Phone.tapDialogButton(R.id.yesBtn)
    }

    @After
    fun endProcess() {
        stopKoin()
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
