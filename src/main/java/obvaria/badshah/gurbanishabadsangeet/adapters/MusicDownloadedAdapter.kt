/*
 * Shows downloaded tracks in a RecyclerView, binding each DownlodedStream's image, size, progress,
 * name, artist, favorite heart, playing marker and delete button into a recycled row. Row images
 * load through Fresco. When any row's image finishes or fails, the shared loader dialog is hidden
 * and adapterClickingEnable is set true. Taps are passed outward: row taps go to episodeListener,
 * heart taps go to favUnfavListener, and deletions go to deleteListener once a modal dialog
 * confirms them. Each of these calls carries the position the row was bound at.
 */
package obvaria.badshah.gurbanishabadsangeet.adapters

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest

import java.util.ArrayList

import obvaria.badshah.gurbanishabadsangeet.R
import obvaria.badshah.gurbanishabadsangeet.interfaces.CurrentTrackPlayingListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.EpisodeDeleteListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.EpisodesListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.FavUnFavListener
import obvaria.badshah.gurbanishabadsangeet.models.downloadedMusic.DownlodedStream
import obvaria.badshah.gurbanishabadsangeet.progressBar.CustomProgressDialog

/**
 * downloadedData is typed as Any, but onBindViewHolder casts every element to DownlodedStream, so
 * an element of any other type throws ClassCastException when its row binds.
 */
class MusicDownloadedAdapter(
    private val downloadedData: ArrayList<Any>,
    _context: Context,
    private val episodesListLoader: CustomProgressDialog,
    private val episodeListener: EpisodesListener,
    private val deleteListener: EpisodeDeleteListener,
    private val currentTrackPlayingListener: CurrentTrackPlayingListener,
    private val favUnfavListener: FavUnFavListener
) : RecyclerView.Adapter<MusicDownloadedAdapter.MusicData>() {

    var ctx: Context = _context
    /**
     * Starts false and is set true by the first row image that finishes or fails to load. No code
     * in this adapter reads it or resets it.
     */
    var adapterClickingEnable = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicData {
        // attachToRoot is false so that RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_4_movies, parent, false)
        return MusicData(view)
    }

    override fun onBindViewHolder(holder: MusicData, position: Int) {

        val item = downloadedData[position] as DownlodedStream

        // A new listener is built on every bind, and all of them share the one loader dialog. The
        // first image to settle hides the dialog, and later images just hide it again.
        val listener: ControllerListener<ImageInfo> = object : BaseControllerListener<ImageInfo>() {
            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                episodesListLoader.hide()
                adapterClickingEnable = true
            }

            // an image that fails to load ends its loading too
            override fun onFailure(id: String?, throwable: Throwable?) {
                episodesListLoader.hide()
                adapterClickingEnable = true
            }
        }

        val uri = Uri.parse(item.img)
        // For example, a sizeInMb of 12 shows as "12 MB".
        holder.downloadSize.text = "${item.sizeInMb} MB"
        holder.downloadBar.progress = item.loadingProgress

       // Both branches are needed because holders are recycled. Without the GONE branch, a row
       // would keep the delete button left visible by the item it showed before.
       if (item.showActive){
           holder.deleteVideo.visibility = View.VISIBLE
        }
       else {
           holder.deleteVideo.visibility = View.GONE
       }

        Log.e("BADSHAH"," from Downloaded Adapter item.isPlaying::::"+item.isPlaying)

       // The playing marker is set in both directions for the same recycling reason.
       if (item.isPlaying){
           holder.playingLayout.visibility = View.VISIBLE
       }
        else{
           holder.playingLayout.visibility = View.GONE
       }
        val request = ImageRequest.fromUri(uri)

        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(holder.episodeImg.controller)
            .setControllerListener(listener)
            .build()

        holder.episodeImg.controller = controller
        holder.tvSongName.text = "${ctx.getString(R.string.name)} ${item.name}"
        holder.tvArtist.text = "${ctx.getString(R.string.artist)} ${item.artist}"

        // isFav must be non-null, or the !! throws. favState is local to this bind and captured by
        // the heart click lambda. item.isFav is never changed here, so a later rebind redraws the
        // heart from item.isFav as it then stands.
        var favState = if (item.isFav!!) {
            1
        } else {
            0
        }
        if (favState == 1) {
            holder.heart.setImageResource(R.drawable.favorite_heart_button)
        } else {
            holder.heart.setImageResource(R.drawable.black_outline_heart)
        }

        // Each tap flips favState between 1 and 0, swaps the heart image at once, and reports the
        // new state (true when it becomes 1) with the position bound here.
        holder.heartBtn.setOnClickListener {
            if (favState == 1) {
                favState = 0
                holder.heart.setImageResource(R.drawable.black_outline_heart)
                favUnfavListener.onFavUnFav(item.name, item.artist,item.sizeInMb, position,false)
            } else {
                favState = 1
                holder.heart.setImageResource(R.drawable.favorite_heart_button)
                favUnfavListener.onFavUnFav(item.name, item.artist,item.sizeInMb, position,true)
            }
        }

        // The last argument is always false from this adapter, and position is the value captured
        // when the row was bound.
        holder.itemView.setOnClickListener{
            episodeListener.onEpisodeClickItem(
                 item.name,
                 item.artist,
                 item.voiceUrl,
                 item.gDriveUrl,
                 item.sizeInMb,
                 position,
                 false
             )
        }

        holder.deleteVideo.setOnClickListener {
            showDeleteDialog(item.name, item.artist, item.sizeInMb,position)
        }

    }

    /**
     * The dialog is not cancelable, so only its two buttons close it. Confirming dismisses the
     * dialog first, then hands the track's details and position to deleteListener.
     */
    private fun showDeleteDialog(
        videoName: String,
        musicArtistName: String,
        mediaSize: Int,
        position: Int
    ) {
        val dialogBuilder = Dialog(ctx)
        dialogBuilder.setContentView(R.layout.delete_dialog)

        dialogBuilder.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialogBuilder.setCancelable(false)

        val cancelButton = dialogBuilder.findViewById<Button>(R.id.cancelBtn)
        val yesButton = dialogBuilder.findViewById<Button>(R.id.yesBtn)

        cancelButton.setOnClickListener {
            dialogBuilder.dismiss()
        }

        yesButton.setOnClickListener {
            dialogBuilder.dismiss()
            deleteListener.onDelete(videoName, musicArtistName, mediaSize, position)
        }

        dialogBuilder.create()
        dialogBuilder.show()
    }

    /**
     * The count follows downloadedData directly, so whoever changes that list must notify the
     * adapter.
     */
    override fun getItemCount(): Int {
        return downloadedData.size
    }

    /**
     * Every view is looked up once per inflated row and then reused on each rebind. itemView is
     * the same view as viewHolder, so heartBtn and heart come from the same layout.
     */
    class MusicData(viewHolder: View) : RecyclerView.ViewHolder(viewHolder) {
        val episodeImg: SimpleDraweeView = viewHolder.findViewById(R.id.G_img)
        val downloadSize: TextView = viewHolder.findViewById(R.id.fileSize)
        val tvSongName: TextView = viewHolder.findViewById(R.id.tvSongName)
        val tvArtist: TextView = viewHolder.findViewById(R.id.tvArtist)
        val downloadBar: ProgressBar = viewHolder.findViewById(R.id.pBarVidUrl)
        val banner = viewHolder.findViewById<CardView>(R.id.banner4Episodes)
        val deleteVideo = viewHolder.findViewById<ImageButton>(R.id.deleteBtn)
        val playingLayout = viewHolder.findViewById<ConstraintLayout>(R.id.clPlaying)
        var heartBtn = itemView.findViewById<ConstraintLayout>(R.id.clHeartPopular)
         val heart = itemView.findViewById<ImageView>(R.id.ivHeartPopular)
    }

}
