package obvaria.badshah.gurbanishabadsangeet

import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

// Each test is one run of the app's process: at its end, what the process kept goes with it
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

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
