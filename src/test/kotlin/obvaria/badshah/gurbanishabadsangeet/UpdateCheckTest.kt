/*
 * Robolectric tests of the launch-time check that compares the installed version name with the
 * version on the store page. When they differ, the check offers an update through a dialog showing
 * tvVersion, whose yes button opens the market link. When the installed version is set to the
 * store's 1.1, no dialog appears.
 */
package obvaria.badshah.gurbanishabadsangeet

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask

class UpdateCheckTest : AppTest() {
    /**
     * This is null while no dialog has shown, or when the latest dialog has no tvVersion view.
     */
    private fun versionDialog() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvVersion)

    @Test
    fun aNewerStoreVersionOffersTheUpdate() {
        val activity = Phone.launch()
        assertTrue(Phone.waitFor { versionDialog() != null })
        assertEquals("New version 1.1", versionDialog()!!.text.toString())

        tapDialogButton(R.id.yesBtn)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("market://details?id=obvaria.badshah.gurbanishabadsangeet", intent.dataString)
    }

    @Test
    fun theSameVersionOpensNothing() {
        val app = RuntimeEnvironment.getApplication()
        // Changing the package info in place makes the app read 1.1 as its installed version on
        // launch.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.1"
        // the store page is read at once, so it is answered by the time home shows
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        Phone.launch()
        Phone.run(1000)
        assertNull(versionDialog())
    }
}
