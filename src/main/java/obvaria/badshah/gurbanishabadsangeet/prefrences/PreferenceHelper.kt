/*
 * Returns the default SharedPreferences for a context and holds three key strings, so code that
 * reads and writes an entry can share one spelling.
 */
package obvaria.badshah.gurbanishabadsangeet.prefrences

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object PreferenceHelper {

    fun defaultPrefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    object Key {
        const val appLanguage = "appLanguage"
        const val favUnfavArray = "favUnfavArray"
        const val digiAuthToken = "digiAuthToken"
    }
}
