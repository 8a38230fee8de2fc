/*
 * Checks the home screen. It covers its two options and the Downloaded and Favourites options that
 * appear once a file or a favourite exists. It also covers both answers to the back dialog, the
 * wait toast when backing out during a download, the language switch, and a stored language at
 * launch. Each test reads the options through Phone.list, which waits for the list to show rows.
 */
package obvaria.badshah.gurbanishabadsangeet

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import obvaria.badshah.gurbanishabadsangeet.prefrences.PreferenceHelper
import obvaria.badshah.gurbanishabadsangeet.receivers.PlayerOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast

class HomeTest : AppTest() {
    private fun options(activity: Activity) = Phone.texts(Phone.list(activity, R.id.rvMainOptions), R.id.optionTitle)

    @Test
    fun startShowsTheHomeOptions() {
        val activity = Phone.launch()
        assertEquals(listOf("Gurbani / Shabad", "Paath"), options(activity))
    }

    @Test
    fun homeOffersDownloadedAndFavouritesOnceThereAreAny() {
        // An empty file under a track's name and one stored favourite, both in place before
        // launch, are expected to add the two options in this order.
        File(RuntimeEnvironment.getApplication().filesDir, "Japji SahibPlusBhai Harjinder SinghPlus1.m4a").writeText("")
        MyApplication.favUnfavPrefs.edit().putStringSet(PreferenceHelper.Key.favUnfavArray, setOf("Japji SahibPlusBhai Harjinder SinghPlus1")).apply()
        assertEquals(listOf("Gurbani / Shabad", "Paath", "Downloaded", "Favourites"), options(Phone.launch()))
    }

    // the store's update offer may open beside it, at any time after home shows
    private fun backDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()

    @Test
    fun backOnHomeAsksBeforeClosing() {
        val activity = Phone.launch()
        pressBack(activity)
        // The negative answer must keep the activity running; the positive answer below must
        // finish it.
        backDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Phone.run(200)
        assertFalse(activity.isFinishing)

        pressBack(activity)
        backDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Phone.run(200)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backWhileTheCatalogueDownloadsAsksToWait() {
        val activity = Phone.launch()
        // the catalogue's download is held until the back press
        ShadowPausedAsyncTask.overrideExecutor { }
        Phone.tapOption(activity, "Paath")
        Phone.run(300)
        pressBack(activity)
        assertEquals("Please wait, downloading..", ShadowToast.getTextOfLatestToast())
    }

    private fun playerOptionsReceivers() =
        shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.count { it.broadcastReceiver is PlayerOptions }

    @Test
    fun theLanguageSwitchesHomeToPunjabiAndBack() {
        val activity = Phone.launch()
        // Taken after launch as the baseline; the switches that follow must leave the count
        // unchanged.
        val receivers = playerOptionsReceivers()
        activity.findViewById<android.view.View>(R.id.tvPunjabiLang).performClick()
        Phone.run(500)
        // The choice is stored under appLanguage as a language code, and home redraws with the
        // Punjabi titles.
        assertEquals("pa", MyApplication.prefs.getString(PreferenceHelper.Key.appLanguage, null))
        assertEquals(listOf("ਗੁਰਬਾਣੀ / ਸ਼ਬਦ", "ਪਾਠ"), options(activity))

        activity.findViewById<android.view.View>(R.id.tvEnglishLang).performClick()
        Phone.run(500)
        assertEquals("en", MyApplication.prefs.getString(PreferenceHelper.Key.appLanguage, null))
        assertEquals(listOf("Gurbani / Shabad", "Paath"), options(activity))
        // each home screen shown took the player options receiver of the one before it off
        assertEquals(receivers, playerOptionsReceivers())
    }

    @Test
    fun theChosenLanguageHoldsAfterARestart() {
        // Stored before launch, the code must show home in Punjabi with no tap.
        MyApplication.prefs.edit().putString(PreferenceHelper.Key.appLanguage, "pa").apply()
        assertEquals(listOf("ਗੁਰਬਾਣੀ / ਸ਼ਬਦ", "ਪਾਠ"), options(Phone.launch()))
    }
}
