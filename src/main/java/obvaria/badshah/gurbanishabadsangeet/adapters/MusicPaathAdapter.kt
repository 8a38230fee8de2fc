/*
 * Shows downloaded tracks in a RecyclerView and passes row actions to listeners. onBindViewHolder
 * casts each item to DownlodedStream and fills the row's size, progress, name and artist. It loads
 * the cover image through Fresco. A controller listener hides the shared loader and sets
 * adapterClickingEnable once the image is set or fails. Taps on the heart, the row, the playing
 * layout and the delete button are reported to the listeners given to the constructor. A delete
 * must first be confirmed in a dialog.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import obvaria.badshah.gurbanishabadsangeet.R
import obvaria.badshah.gurbanishabadsangeet.interfaces.CurrentTrackPlayingListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.EpisodeDeleteListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.EpisodesListener
import obvaria.badshah.gurbanishabadsangeet.interfaces.FavUnFavListener
import obvaria.badshah.gurbanishabadsangeet.models.downloadedMusic.DownlodedStream
import obvaria.badshah.gurbanishabadsangeet.progressBar.CustomProgressDialog

class MusicPaathAdapter (
    private val episodeData: ArrayList<Any>,
    _context : Context,
    private val episodesListLoader : CustomProgressDialog,
    private val  episodeListener: EpisodesListener,
    private val deleteListener : EpisodeDeleteListener,
    private val currentTrackPlayingListener: CurrentTrackPlayingListener,
    private val favUnfavListener: FavUnFavListener
) : RecyclerView.Adapter<MusicPaathAdapter.MusicData>(){

    /**
     * Used to inflate the delete dialog and to read the name and artist label strings.
     */
    var ctx: Context = _context
    /**
     * Starts false and is set to true the first time any row's image finishes loading or fails to
     * load.
     */
    var adapterClickingEnable = false

    /**
     * Looks up the row's views once per holder. The !! calls mean row_4_movies must contain every
     * one of these ids, or creating the holder throws.
     */
    class MusicData(viewHolder : View) : RecyclerView.ViewHolder(viewHolder){
        val episodeImg = viewHolder.findViewById<SimpleDraweeView>(R.id.G_img)!!
        val downloadSize = viewHolder.findViewById<TextView>(R.id.fileSize)!!
        val tvSongName = viewHolder.findViewById<TextView>(R.id.tvSongName)!!
        val tvArtist = viewHolder.findViewById<TextView>(R.id.tvArtist)!!
        val downloadBar = viewHolder.findViewById<ProgressBar>(R.id.pBarVidUrl)!!
        val deleteVideo = viewHolder.findViewById<ImageButton>(R.id.deleteBtn)!!
        val playingLayout = viewHolder.findViewById<ConstraintLayout>(R.id.clPlaying)!!
         var heartBtn : ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.clHeartPopular)!!
         val heart : ImageView = itemView.findViewById<ImageView>(R.id.ivHeartPopular)!!

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicData {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_4_movies,parent,false)
        return MusicData(v)
    }

    override fun onBindViewHolder(holder: MusicData, position: Int) {
        // Every item in episodeData must be a DownlodedStream, or this cast throws a
        // ClassCastException.
        val musicInfo = episodeData[position] as DownlodedStream

        // A new listener is built for each bind, so every bound row can hide the shared loader,
        // whichever image finishes first.
        val listener = object : BaseControllerListener<ImageInfo>() {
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
        val uri = Uri.parse(musicInfo.img)
        // For example, a sizeInMb of 12 shows as "12 MB".
        holder.downloadSize.text ="${musicInfo.sizeInMb} MB"
        holder.downloadBar.progress = musicInfo.loadingProgress
        // The delete button appears only for items whose showActive is true.
        if (musicInfo.showActive){
            holder.deleteVideo.visibility = View.VISIBLE
        }else
            holder.deleteVideo.visibility = View.GONE

        // Only items marked isPlaying show the playing overlay.
        if (musicInfo.isPlaying){
         holder.playingLayout.visibility = View.VISIBLE
        }else
            holder.playingLayout.visibility = View.GONE
        val request = ImageRequest.fromUri(uri)
        val controller = Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(holder.episodeImg.controller)
            .setControllerListener(listener)
            .build()
        holder.episodeImg.controller = controller
        // The localized label is joined to the value with one space, giving for example the name
        // label followed by " " and the track name.
        holder.tvSongName.text =  ctx.getString(R.string.name) + " " + musicInfo.name
        holder.tvArtist.text =  ctx.getString(R.string.artist) + " " + musicInfo.artist
        // The fav state is a local captured by the click lambda, so each tap flips it for this
        // binding only. It is reset from musicInfo on the next bind.
        var isFav = 0
       // isFav must be non-null here, or the !! throws.
       if (musicInfo.isFav!!){
        isFav = 1
        holder.heart .setImageResource(R.drawable.favorite_heart_button)
       }else{
        isFav = 0
        holder.heart .setImageResource(R.drawable.black_outline_heart)
       }
        // The icon is switched first, then the listener gets the new state: true for favourite,
        // false for not.
        holder.heartBtn.setOnClickListener {
           if (isFav == 1){
            isFav = 0
            holder.heart .setImageResource(R.drawable.black_outline_heart)
               favUnfavListener.onFavUnFav(musicInfo.name, musicInfo.artist, musicInfo.sizeInMb, position, false)
           }else{
            isFav = 1
            holder.heart .setImageResource(R.drawable.favorite_heart_button)
               favUnfavListener.onFavUnFav(musicInfo.name, musicInfo.artist, musicInfo.sizeInMb, position, true)
           }
        }
        // The position passed is the one captured when the row was bound. The final false tells
        // the listener that the tap came from the row itself.
        holder.itemView.setOnClickListener {
            episodeListener.onEpisodeClickItem(musicInfo.name,
                musicInfo.artist, musicInfo.voiceUrl, musicInfo.gDriveUrl,
                musicInfo.sizeInMb, position, false)
        }
        // A tap on the playing overlay is forwarded, with true as the last argument, only while
        // the delete button is hidden.
        holder.playingLayout.setOnClickListener {
     if (!musicInfo.showActive){
         episodeListener.onEpisodeClickItem(musicInfo.name,
             musicInfo.artist, musicInfo.voiceUrl, musicInfo.gDriveUrl,
             musicInfo.sizeInMb, position, true)
     }
        }
        holder.deleteVideo.setOnClickListener {
            showDeleteDialog(musicInfo.name, musicInfo.artist, musicInfo.sizeInMb, position)
        }
    }
    /**
     * setCancelable(false) means only the two buttons can close this dialog. The delete is
     * reported only after the dialog is dismissed by the yes button.
     */
    private fun showDeleteDialog(videoName: String, musicArtistName: String, mediaSize : Int, position: Int){
        val dialog = Dialog(ctx)
        dialog.setContentView(R.layout.delete_dialog)
        dialog.window?.setBackgroundDrawableResource(android.R
            .color.transparent)
        dialog.setCancelable(false)
        val cancelButton = dialog.findViewById<Button>(R.id.cancelBtn)
        val yesButton = dialog.findViewById<Button>(R.id.yesBtn)
        cancelButton.setOnClickListener {
            dialog.dismiss()
        }
        yesButton.setOnClickListener {
            dialog.dismiss()
            deleteListener.onDelete(videoName, musicArtistName, mediaSize, position)
        }
        dialog.create()
        dialog.show()
    }

    /**
     * The count follows episodeData directly, so the caller must notify the adapter after changing
     * that list.
     */
    override fun getItemCount(): Int {
        return episodeData.size
    }

}
