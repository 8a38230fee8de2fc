/*
 * Binds a list of downloaded tracks to rows that show cover art, name, artist, size, download
 * progress, a delete button and a favourite heart. Each item is read as a DownlodedStream, and its
 * showActive and isPlaying flags decide which controls are visible. Taps are not handled here but
 * passed to the listeners given to the constructor: row and playing-layout taps go to
 * EpisodesListener, the heart goes to FavUnFavListener, and delete goes to EpisodeDeleteListener
 * after a confirm dialog. When any row's cover finishes or fails to load, the shared loader is
 * hidden and adapterClickingEnable becomes true.
 */
package obvaria.badshah.gurbanishabadsangeet.adapters

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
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
 * episodeData is typed as Any, but onBindViewHolder casts every element to DownlodedStream, so
 * each element must be one or binding throws ClassCastException.
 */
class MusicGurbaniAdapter(
    private val episodeData: ArrayList<Any>, _context: Context,
    private val episodesListLoader: CustomProgressDialog,
    private val episodeListener: EpisodesListener,
    private val deleteListener: EpisodeDeleteListener,
    private val currentTrackPlayingListener: CurrentTrackPlayingListener,
    private val favUnfavListener: FavUnFavListener
) : RecyclerView.Adapter<MusicGurbaniAdapter.MusicData>() {
    var ctx: Context = _context
    /**
     * Starts false and is set to true by the first row whose image finishes or fails to load;
     * nothing in this adapter resets it to false.
     */
    var adapterClickingEnable = false


    /**
     * Looks up the row views once per holder so rebinding only changes their content; the !! calls
     * mean row_4_movies must contain every one of these ids.
     */
    class MusicData(viewHolder: View) : RecyclerView.ViewHolder(viewHolder) {
        val episodeImg: SimpleDraweeView = viewHolder.findViewById(R.id.G_img)!!
        val downloadSize: TextView = viewHolder.findViewById(R.id.fileSize)!!
        val tvSongName: TextView = viewHolder.findViewById(R.id.tvSongName)!!
        val tvArtist: TextView = viewHolder.findViewById(R.id.tvArtist)!!
        val downloadBar: ProgressBar = viewHolder.findViewById(R.id.pBarVidUrl)!!
        val banner: CardView = viewHolder.findViewById(R.id.banner4Episodes)!!
        val deleteVideo: ImageButton = viewHolder.findViewById(R.id.deleteBtn)!!
        val playingLayout: ConstraintLayout = viewHolder.findViewById(R.id.clPlaying)!!
        var heartBtn: ConstraintLayout = itemView.findViewById(R.id.clHeartPopular)
        val heart: ImageView = itemView.findViewById(R.id.ivHeartPopular)


    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicData {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_4_movies, parent, false)
        return MusicData(view)
    }

    override fun onBindViewHolder(holder: MusicData, position: Int) {
        val stream: DownlodedStream = episodeData[position] as DownlodedStream

        // A new listener is built on every bind, so each load, including a reload after recycling,
        // hides the loader again.
        val listener: ControllerListener<ImageInfo?> = object : BaseControllerListener<ImageInfo?>() {
            override fun onFinalImageSet(
                id: String?, imageInfo: ImageInfo?, anim: Animatable?
            ) {
                episodesListLoader.hide()
                adapterClickingEnable = true
            }

            // an image that fails to load ends its loading too
            override fun onFailure(id: String?, throwable: Throwable?) {
                episodesListLoader.hide()
                adapterClickingEnable = true
            }

        }

        val uri: Uri = Uri.parse(stream.img)
        // The size is shown as whole megabytes, for example sizeInMb 12 gives "12 MB".
        holder.downloadSize.text = stream.sizeInMb.toString() + " MB"
        holder.downloadBar.progress = stream.loadingProgress

        // The delete button is shown only for streams marked showActive.
        if (stream.showActive) {
            holder.deleteVideo.visibility = View.VISIBLE
        } else {
            holder.deleteVideo.visibility = View.GONE
        }

        if (stream.isPlaying) {
            holder.playingLayout.visibility = View.VISIBLE
        } else {
            holder.playingLayout.visibility = View.GONE
        }


        val request =
            ImageRequest.fromUri(uri)
        val controller =
            Fresco.newDraweeControllerBuilder().setImageRequest(request)
                .setOldController(holder.episodeImg.controller)
        val builtController = controller.setControllerListener(listener).build()
        holder.episodeImg.controller = builtController



        // The localized label and the value are joined with one space, for example the name label,
        // a space, then stream.name.
        holder.tvSongName.text = ctx.getString(R.string.name) + " " +stream.name
        holder.tvArtist.text = ctx.getString(R.string.artist) +" "+ stream.artist



        // count is a local copy of the favourite state captured by the heart's click lambda. Each
        // tap flips it and the icon without changing stream.isFav, so the row shows stream.isFav
        // again only after it is rebound. isFav!! throws if isFav is null.
        var count = 0
        if(stream.isFav!!){
            count = 1
            holder.heart.setImageResource(R.drawable.favorite_heart_button)
        }else{
            count = 0
            holder.heart.setImageResource(R.drawable.black_outline_heart)
        }

        holder.heartBtn.setOnClickListener{
            if(count == 1){
                count = 0
                holder.heart.setImageResource(R.drawable.black_outline_heart)
                // position is the one captured at bind time and is passed to the listener as it
                // stands.
                favUnfavListener.onFavUnFav(stream.name, stream.artist, stream.sizeInMb, position, false)
            }else{
                count = 1
                holder.heart.setImageResource(R.drawable.favorite_heart_button)
                favUnfavListener.onFavUnFav(stream.name, stream.artist, stream.sizeInMb, position, true)
            }
        }



        // A row tap reports the track with a final argument of false, while the playing layout
        // reports true.
        holder.itemView.setOnClickListener {
            episodeListener.onEpisodeClickItem(
                stream.name, stream.artist, stream.voiceUrl, stream.gDriveUrl, stream.sizeInMb, position, false
            )
        }

        holder.playingLayout.setOnClickListener {
            // The playing layout forwards its tap only when the stream is not showActive.
            if(!stream.showActive) {
                episodeListener.onEpisodeClickItem(
                    stream.name,
                    stream.artist,
                    stream.voiceUrl,
                    stream.gDriveUrl,
                    stream.sizeInMb,
                   position,
                    true
                )
            }
        }

        holder.deleteVideo.setOnClickListener {
            showDeleteDialog(stream.name, stream.artist, stream.sizeInMb, position)
        }

    }

    /**
     * Builds a non-cancelable dialog, so only its two buttons can close it. Only the yes button
     * reports the deletion, and it does so after the dialog is dismissed.
     */
    private fun showDeleteDialog(
        videoName: String, musicArtistName: String, mediaSize: Int,
        position: Int
    ) {

        val dialogToDeleteVideo = Dialog(ctx)
        dialogToDeleteVideo.setContentView(R.layout.delete_dialog)
        val window = dialogToDeleteVideo.window
        if (window != null) {
            // Replaces the window's default background with a transparent one, so only the dialog
            // layout's own drawing is visible.
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialogToDeleteVideo.setCancelable(false)

        val cancelBtn = dialogToDeleteVideo.findViewById<Button>(R.id.cancelBtn)
        val deletingBtn = dialogToDeleteVideo.findViewById<Button>(R.id.yesBtn)
        cancelBtn.setOnClickListener {
            dialogToDeleteVideo.dismiss()
        }

        deletingBtn.setOnClickListener {
            dialogToDeleteVideo.dismiss()
            deleteListener.onDelete(
                videoName, musicArtistName, mediaSize, position
            )
        }
        dialogToDeleteVideo.create()
        dialogToDeleteVideo.show()
    }


    /**
     * Counts every element of episodeData, so the list must hold only rows that can be bound.
     */
    override fun getItemCount(): Int {
        return episodeData.size
    }


}
