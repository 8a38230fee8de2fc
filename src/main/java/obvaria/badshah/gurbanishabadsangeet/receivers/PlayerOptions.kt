/*
 * Handles the notification button broadcasts for the shared player, matching the action strings
 * set in NotificationServices. Previous and next move within the playlist, and playPause toggles
 * playback and refreshes the notification. Stop clears the playing flag, stops the background
 * service and empties the play queue and song details.
 */
package obvaria.badshah.gurbanishabadsangeet.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication

class PlayerOptions : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        processPlayerAction(intent, context)
    }

    private fun processPlayerAction(intent: Intent, mContext: Context) {
        val action = intent.action
        Log.e("BADSHAH", "PLayer option runs: $action")
        if (action != null) {
            // Previous and next only move when the player reports a neighbouring item, so at
            // either end of the list the press does nothing.
            when (action) {
                "actionPrevious" -> if (MyApplication.player!!.hasPrevious()) MyApplication.player!!
                    .previous()
                "actionNext" -> if (MyApplication.player!!.hasNext()) MyApplication.player!!.next()
                "playPause" -> {
                    if (MyApplication.player!!.isPlaying) MyApplication.player!!.pause() else MyApplication.player!!
                        .play()
                    // Rebuilt after the toggle so the button shows the new state.
                    NotificationServices().notificationWithPlayBtn(mContext)
                }
                "actionStop" -> {
                    // Cleared before the service stops so that a later onStartCommand pauses
                    // rather than resumes.
                    BaseActivity.mediaIsPlaying = false
                    mContext.stopService(Intent(mContext, NotificationServices::class.java))
                    try {
                        MyApplication.player?.stop()
                        BaseActivity.exoPlayer?.visibility = View.GONE
                        // Emptying the URL and media lists and the song text makes the next
                        // session start from an empty queue and fall back to the default title and
                        // artist.
                        BaseActivity.allUrlsToPlay.clear()
                        BaseActivity.mediaItemsList.clear()
                        MyApplication.songArtist = ""
                        MyApplication.songTitle = ""
                    } catch (e: Exception) {
                    }
                }
            }
        }
    }
}
