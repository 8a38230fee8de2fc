/*
 * On each broadcast it reads the active network and tells the single listener stored in the
 * companion whether it is connected or connecting; with no active network it reports false.
 */
package obvaria.badshah.gurbanishabadsangeet.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

// Tells the listening screen whether the network is connected
class MyReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        connectivityReceiverListener?.onNetworkConnectionChanged(activeNetwork != null && activeNetwork.isConnectedOrConnecting)
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        /**
         * Holds one listener at a time; while it is null, broadcasts are ignored.
         */
        var connectivityReceiverListener: ConnectivityReceiverListener? = null
    }
}
