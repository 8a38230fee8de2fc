/*
 * Checks tracks whose links need a fallback. A drive track is downloaded through digibox, which
 * stores an auth token in prefs. An auth file that fails to download must leave nothing behind. A
 * photos link must play online or download. Each test opens a Gurbani category, then taps a track
 * and a dialog button through tapTrack. It then polls playing() until the player reports the
 * expected URI.
 */
package obvaria.badshah.gurbanishabadsangeet

import android.net.Uri
import android.os.Environment
import java.io.File
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import obvaria.badshah.gurbanishabadsangeet.prefrences.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

class FallbackLinksTest : AppTest() {
    private val filesDir get() = RuntimeEnvironment.getApplication().filesDir
    /**
     * The current item's URI only while the player is playing, and null otherwise, so waitFor
     * keeps polling until playback starts.
     */
    private fun playing() = MyApplication.player?.takeIf { it.isPlaying }?.currentMediaItem?.playbackProperties?.uri?.toString()

    private fun tapCatalogueTrack(category: Int, track: Int, button: Int) {
        val activity = Phone.launch()
        tapTrack(openCategory(activity, "Gurbani / Shabad", category), track, button)
    }

    @Test
    fun aDriveTrackTheServerLacksDownloadsThroughDigiboxxWithTheAuthFilesToken() {
        // No token is stored before the tap, so the token read at the end must come from this
        // download.
        assertNull(MyApplication.prefs.getString(PreferenceHelper.Key.digiAuthToken, null))
        tapCatalogueTrack(0, 2, R.id.downloadBtn)
        val file = File(filesDir, "Basant Ki VaarPlusBhai Harjinder SinghPlus1.m4a")
        assertTrue(Phone.waitFor { playing() == Uri.fromFile(file).toString() })
        // The file must have the same length as the digibox stub, so it came from that source.
        assertEquals(File("stubs/digiboxx/dgbxBasantKiVaar.m4a").length(), file.length())
        assertEquals("Bearer stand-in-digiboxx-token", MyApplication.prefs.getString(PreferenceHelper.Key.digiAuthToken, null))
    }

    @Test
    fun anAuthFileThatFailsToDownloadIsNeitherKeptNorRead() {
        val activity = Phone.launch()
        val tracks = openCategory(activity, "Gurbani / Shabad", 0)
        // the auth file an earlier run stored
        val authFile = File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "eblubia.json")
        authFile.writeText("{\"authKeyDigi\": \"Bearer earlier-token\"}")
        // Stopped after the category is open, so only the track's download meets no server.
        StandInNetwork.stop()
        tapTrack(tracks, 2, R.id.downloadBtn)
        assertTrue(Phone.waitFor { ShadowToast.showedToast("Server is Busy!\nTry after some time..") })
        // Extra looper time after the toast lets the handling of the failed auth file finish
        // before the file's absence is checked.
        Phone.run(1000)
        assertFalse(authFile.exists())
        assertNull(MyApplication.prefs.getString(PreferenceHelper.Key.digiAuthToken, null))
        StandInNetwork.start()
    }

    @Test
    fun aPhotosLinkPlaysOnline() {
        tapCatalogueTrack(1, 2, R.id.viewOnlineBtn)
        // Played straight from the photos address, with no local file.
        assertTrue(Phone.waitFor { playing() == "https://video-downloads.googleusercontent.com/ShabadHazare" })
    }

    @Test
    fun aPhotosLinkDownloads() {
        tapCatalogueTrack(1, 2, R.id.downloadBtn)
        val file = File(filesDir, "Shabad HazarePlusBhai Nirmal SinghPlus1.m4a")
        assertTrue(Phone.waitFor { playing() == Uri.fromFile(file).toString() })
        assertEquals(File("stubs/photos/ShabadHazare.m4a").length(), file.length())
    }
}
