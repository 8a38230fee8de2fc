/*
 * Reacts to Bluetooth link changes: when a device's connection drops it pauses the shared player
 * if it was playing and refreshes the media notification so it offers Play. When a device connects
 * it only logs the device name.
 */
package obvaria.badshah.gurbanishabadsangeet.receivers

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication

class BluetoothConnectionListener : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Read for both actions, but only the connect branch uses it.
        val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
        if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {
            Log.e("BADSHAH", "Bluetooth Device is DisConnected..")
            // A disconnect while paused, or with no player, does nothing and leaves the
            // notification as it is.
            if (MyApplication.player != null && MyApplication.player!!.isPlaying) {
                MyApplication.player!!.pause()
                NotificationServices().notificationWithPlayBtn(context)
            }
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED == action) {
            Log.e("BADSHAH", "A Bluetooth Device is Connected..")
            // Reading the device name needs BLUETOOTH_CONNECT on newer Android, so without that
            // grant the receiver returns before the log.
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            Log.e("BADSHAH", "what is Device Name???:::" + device!!.name)
        }
    }
}
