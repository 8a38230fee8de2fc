/*
 * Builds and shows the app's media notification and keeps the player going in the background.
 * notificationWithPlayBtn wires four buttons to broadcasts handled by PlayerOptions and ties the
 * notification to a MediaSessionCompat that is held only through a weak reference. It then either
 * posts the notification or, while the player is not ready, promotes the service to the foreground
 * once, guarded by the shared serviceCreated flag. onStartCommand applies
 * BaseActivity.mediaIsPlaying to the player, and onDestroy releases any session still reachable.
 * Other receivers also call notificationWithPlayBtn to refresh the buttons after playback changes.
 */
package obvaria.badshah.gurbanishabadsangeet.receivers

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.google.android.exoplayer2.Player
import java.lang.ref.WeakReference
import obvaria.badshah.gurbanishabadsangeet.R
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity
import obvaria.badshah.gurbanishabadsangeet.applicationClass.MyApplication

/**
 * For Background Player Begin from here.
 */
class NotificationServices : Service() {
    /**
     * Held weakly, so once the session is collected the next refresh builds a new one from the
     * current song title and artist. Otherwise its metadata stays as it was when the session was
     * created.
     */
    private var sessionCompatWeakReference: WeakReference<MediaSessionCompat>? = null
    /**
     * These action strings must match the cases in PlayerOptions.processPlayerAction.
     */
    private val actionPrevious = "actionPrevious"
    private val actionPlay = "actionPlay"
    private val playPause = "playPause"
    private val actionPause = "actionPause"

    private val actionStop = "actionStop"
    private val actionNext = "actionNext"
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        Log.w("BADSHAH", "BackGround Services Created & running")
        // Reset on each creation so the first refresh below can call startForeground again, even
        // if an earlier instance had set the flag.
        serviceCreated = false
        notificationWithPlayBtn(this@NotificationServices)
    }

    /**
     * Sent as a broadcast to PlayerOptions with the playPause action, which toggles playback and
     * then rebuilds the notification.
     */
    private fun playPauseAction(context: Context): NotificationCompat.Action {
        val intent = Intent(context, PlayerOptions::class.java).setAction(playPause)
        val pendingIntent =
            PendingIntent.getBroadcast(context, 420, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Play is shown only when the player is neither playing nor buffering. For example, a
        // paused idle player gives the play icon and "Play", while a buffering player gives the
        // pause icon and "Pause".
        val drawable =
            if (!MyApplication.player!!.isPlaying && MyApplication.player!!.playbackState != Player.STATE_BUFFERING) R.drawable.exo_icon_play else R.drawable.exo_icon_pause
        val title =
            if (!MyApplication.player!!.isPlaying && MyApplication.player!!.playbackState != Player.STATE_BUFFERING) "Play" else "Pause"
        return NotificationCompat.Action.Builder(drawable, title, pendingIntent).build()
    }

    /**
     * Returns an active session whose metadata holds the app logo as album art plus the current
     * title and artist, or null if building it throws.
     */
    private fun initMediaSession(context: Context): MediaSessionCompat? {
        var mSession: MediaSessionCompat? = null
        try {
            // An empty title or artist falls back to the literal shown, so the session metadata is
            // not left blank.
            val songTitle =
                if (MyApplication.songTitle.isNotEmpty()) MyApplication.songTitle else "Waheguru"
            val songArtist =
                if (MyApplication.songArtist.isNotEmpty()) MyApplication.songArtist else "Waheguru"
            mSession = MediaSessionCompat(context, "MusicPlayer")
            mSession.isActive = true
            mSession.setMetadata(
                MediaMetadataCompat.Builder()
                    .putBitmap(
                        MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
                        BitmapFactory.decodeResource(context.resources, R.drawable.app_logo_300w)
                    )
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, songArtist)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "Waheguru")
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, songTitle)
                    .build()
            )
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        return mSession
    }

    /**
     * Rebuilds the whole notification on every call from the player's current state. Call it after
     * changing playback so the Play/Pause button stays in step.
     */
    fun notificationWithPlayBtn(mContext: Context) {
        val messages = BaseActivity.whatToShow
        val previousIntent = Intent(mContext, PlayerOptions::class.java).setAction(actionPrevious)
        // All buttons share request code 420 with FLAG_UPDATE_CURRENT. Each intent has a distinct
        // action, so PendingIntent matching keeps them separate and none overwrites another.
        val previousPendingIntent =
            PendingIntent.getBroadcast(mContext, 420, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val nextIntent = Intent(mContext, PlayerOptions::class.java).setAction(actionNext)
        val nextPendingIntent =
            PendingIntent.getBroadcast(mContext, 420, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val stopIntent = Intent(mContext, PlayerOptions::class.java).setAction(actionStop)
        val stopPendingIntent =
            PendingIntent.getBroadcast(mContext, 420, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Reuses the live session if the weak reference still holds it; otherwise it creates and
        // stores a new one.
        val mSession = if (sessionCompatWeakReference?.get() != null) {
            sessionCompatWeakReference?.get()
        } else {
            val newSession = initMediaSession(mContext.applicationContext)!!
            sessionCompatWeakReference = WeakReference(newSession)
            newSession
        }
        // The API 29 and above branch adds public lock-screen visibility; apart from that and a
        // log line, the two branches build the same notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Actions are added in the order Stop, Previous, Play/Pause, Next. Compact-view
            // indices 0, 1 and 2 therefore show Stop, Previous and Play/Pause, and Next appears
            // only in the expanded view.
            val notification: Notification = NotificationCompat.Builder(mContext, "999")
                .setSmallIcon(R.drawable.app_logo_300w)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.resources, R.drawable.app_logo_300w))
                .addAction(R.drawable.exo_icon_stop, "Stop", stopPendingIntent)
                .addAction(R.drawable.exo_icon_previous, "Previous", previousPendingIntent)
                .addAction(playPauseAction(mContext))
                .addAction(R.drawable.exo_icon_next, "Next", nextPendingIntent)
                .setStyle(
                    MediaStyle()
                        .setMediaSession(mSession!!.sessionToken)
                        .setShowActionsInCompactView(0, 1, 2)
                )
                .setContentTitle("Media Running")
                .setContentText(messages)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .build()
            val notifcationManager =
                mContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(
                "999",
                "BackGroundProcess",
                NotificationManagerCompat.IMPORTANCE_DEFAULT
            )
            // A ready player just gets the notification reposted under id 1. In any other state,
            // the service creates channel 999 and goes to the foreground once; later non-ready
            // calls post nothing.
            if (MyApplication.player!!.playbackState == Player.STATE_READY) notifcationManager.notify(
                1,
                notification
            ) else {
                Log.e("BADSHAH", "serviceCreated:::$serviceCreated")
                if (!serviceCreated) {
                    serviceCreated = true
                    notifcationManager.createNotificationChannel(notificationChannel)
                    startForeground(1, notification)
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same notification as above without the visibility setting. Below API 26 no
            // notification is built at all.
            val notification: Notification = NotificationCompat.Builder(mContext, "999")
                .setSmallIcon(R.drawable.app_logo_300w)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.resources, R.drawable.app_logo_300w))
                .addAction(R.drawable.exo_icon_stop, "Stop", stopPendingIntent)
                .addAction(R.drawable.exo_icon_previous, "Previous", previousPendingIntent)
                .addAction(playPauseAction(mContext))
                .addAction(R.drawable.exo_icon_next, "Next", nextPendingIntent)
                .setStyle(
                    MediaStyle()
                        .setMediaSession(mSession!!.sessionToken)
                        .setShowActionsInCompactView(0, 1, 2)
                )
                .setContentTitle("Media Running")
                .setContentText(messages)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .build()
            val notifcationManager =
                mContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(
                "999",
                "BackGroundProcess",
                NotificationManagerCompat.IMPORTANCE_DEFAULT
            )
            if (MyApplication.player!!.playbackState == Player.STATE_READY) {
                notifcationManager.notify(1, notification)
            } else {
                if (!serviceCreated) {
                    serviceCreated = true
                    notifcationManager.createNotificationChannel(notificationChannel)
                    startForeground(1, notification)
                }
            }
        }
    }

    /**
     * Started or restarted by the system, this syncs the player to BaseActivity.mediaIsPlaying:
     * true resumes, false pauses, and a missing player is left alone.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.w("BADSHAH", "BackGround Process Started")
        if (BaseActivity.mediaIsPlaying!!) {
            if (MyApplication.player != null) {
                MyApplication.player!!.play()
            }
        } else {
            if (MyApplication.player != null) {
                MyApplication.player!!.pause()
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, in which case
        // the intent may be null; the intent is not read here.
        return START_STICKY
    }

    override fun onDestroy() {
        Log.e("BADSHAH", "OnDestroy called from background Services")
        // Only a session that has not yet been collected is released; if none is left, there is
        // nothing to free.
        sessionCompatWeakReference?.get()?.release()

    }

    companion object {
        /**
         * Shared by every instance, including ones created directly to refresh the notification,
         * so only one startForeground happens until onCreate clears the flag.
         */
        var serviceCreated = false
    }
}
