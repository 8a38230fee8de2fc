/*
 * Switches the device's network off and on through Robolectric's ConnectivityManager shadow and a
 * connectivity broadcast. While offline, the home screen must show a red "Internet is not
 * Connected!" snackbar, and it must hide the snackbar once the network is back.
 */
package obvaria.badshah.gurbanishabadsangeet

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

class ConnectivityTest : AppTest() {

    private fun network(connected: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        // A null active network reads as no connection; a connected Wi-Fi info reads as online.
        val info = if (connected) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(info)
        @Suppress("DEPRECATION")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // The broadcast reaches registered receivers only as the main looper runs, so a second of
        // looper time lets them react and the snackbar appear.
        Phone.run(1000)
    }

    /**
     * Null when the snackbar's text view is missing or not shown, so the same check works after
     * the snackbar is dismissed.
     */
    private fun snackbar(activity: android.app.Activity): View? =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.takeIf { it.isShown }

    @Test
    fun losingTheNetworkShowsTheRedSnackbarAndRegainingItHidesIt() {
        val activity = Phone.launch()
        network(false)
        val text = snackbar(activity) as TextView
        assertEquals("Internet is not Connected!", text.text.toString())
        // The red fill is on the snackbar's own layout, two parents above its text view.
        assertEquals(Color.RED, ((text.parent.parent as View).background as ColorDrawable).color)

        network(true)
        assertTrue(Phone.waitFor { snackbar(activity) == null })
    }
}
