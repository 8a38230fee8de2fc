/*
 * Hosts the app's main screen. onCreate sets the layout, binds the player and loading views, loads
 * the saved favourites set, and adds the MainActivity fragment into mainFrame. It then registers a
 * receiver for Bluetooth, headset-audio and media-button broadcasts, which onDestroy unregisters
 * using the same instance.
 */
package obvaria.badshah.gurbanishabadsangeet.activities.frameActivity

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.widget.ProgressBar
import com.google.android.exoplayer2.ui.PlayerView
import obvaria.badshah.gurbanishabadsangeet.R
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity
import obvaria.badshah.gurbanishabadsangeet.activities.mainActivity.MainActivity
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication
import obvaria.badshah.gurbanishabadsangeet.prefrences.PreferenceHelper
import obvaria.badshah.gurbanishabadsangeet.receivers.BluetoothConnectionListener

class FrameActivity : BaseActivity() {

    // Kept so the same instance that was registered can be unregistered
    private val bluetoothConnectionListener = BluetoothConnectionListener()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame)
        initBlock()
        broadCastReceiverInitializer()

    }

    private fun broadCastReceiverInitializer() {

        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)
        filter.addAction(Intent.ACTION_MEDIA_BUTTON)
        // Highest priority a filter may request, so this receiver runs ahead of lower-priority
        // receivers for ordered broadcasts.
        filter.priority = IntentFilter.SYSTEM_HIGH_PRIORITY
        registerReceiver(bluetoothConnectionListener, filter)

    }

    private fun initBlock() {

        exoPlayer = findViewById<PlayerView>(R.id.video_view)
        exoLoader = findViewById<ProgressBar>(R.id.loadingProgress)

        try {

            // If no set is stored, the null fails this cast and the catch leaves hashSet
            // unchanged. A stored set that is not a HashSet fails the same way.
            hashSet =
                MyApplication.favUnfavPrefs.getStringSet(PreferenceHelper.Key.favUnfavArray, null) as HashSet<String>
            Log.e("BADSHAH", "lets check the new thing hashSetGetter::::$hashSet")
            Log.e("BADSHAH", "lets check the count:::" + hashSet.size)

        } catch (exception: Exception) {
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // Adding to the back stack makes the first back press pop this fragment instead of
        // finishing the activity.
        fragmentTransaction.add(R.id.mainFrame, MainActivity(), "mainActivityFragmentTag")
            .addToBackStack("mainActivityFragmentTag")
        fragmentTransaction.commit()

    }

    override fun onDestroy() {

        super.onDestroy()

        try {

            // unregisterReceiver throws if the receiver is not registered, and the catch swallows
            // that.
            unregisterReceiver(bluetoothConnectionListener)

        } catch (exception: Exception) {
        }

    }

}
