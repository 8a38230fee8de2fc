/*
 * Sets up process-wide services when the app starts. It creates two SharedPreferences handles,
 * starts the Koin dependency container with the network and view-model modules, configures the
 * Prefs library and initializes Fresco. MultiDex is installed earlier, as the base context
 * attaches. The companion object holds the shared player and current track text, which any
 * component can read or replace for the life of the process.
 */
package obvaria.badshah.gurbanishabadsangeet.applicationClass

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.multidex.MultiDex

import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.exoplayer2.SimpleExoPlayer
import com.pixplicity.easyprefs.library.Prefs

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin

import obvaria.badshah.gurbanishabadsangeet.apiUtility.networkModule
import obvaria.badshah.gurbanishabadsangeet.apiUtility.viewModelModule
import obvaria.badshah.gurbanishabadsangeet.prefrences.PreferenceHelper

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        // Both lateinit handles are set here first, so reading them before onCreate throws
        // UninitializedPropertyAccessException.
        prefs = PreferenceHelper.defaultPrefs(applicationContext)
        favUnfavPrefs = getSharedPreferences("favUnfavPrefs", MODE_PRIVATE)
        startKoin {
            androidContext(this@MyApplication)
            androidLogger()
            modules(listOf(networkModule, viewModelModule))
        }


        Prefs.Builder()
            .setContext(this)
            .setMode(Context.MODE_PRIVATE)
            .setPrefsName(packageName)
            .setUseDefaultSharedPreference(true)
            .build()

        Fresco.initialize(this)
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // This runs before onCreate, so classes outside the main dex can be loaded by then.
        MultiDex.install(this)
    }

    companion object {
        var player: SimpleExoPlayer? = null
        var appLocalizationLanguage: String = ""
        var songTitle: String = ""
        var songArtist: String = ""
        lateinit var prefs: SharedPreferences
        lateinit var favUnfavPrefs: SharedPreferences
    }
}
