/*
 * Shows Gurbani items as cards, each with a name and a Fresco-loaded image, and opens a
 * PlayListFragment for the tapped card. Each bind attaches an image listener. On success or
 * failure it hides the shared progress dialog and sets the adapter-wide click flag, so a tap only
 * navigates once some image has settled. A tap replaces the contents of R.id.mainFrame, adds the
 * change to the back stack, and passes the category title, the item's index and the language as
 * fragment arguments.
 */
package obvaria.badshah.gurbanishabadsangeet.adapters

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest

import obvaria.badshah.gurbanishabadsangeet.R
import obvaria.badshah.gurbanishabadsangeet.activities.BaseActivity
import obvaria.badshah.gurbanishabadsangeet.activities.frameActivity.FrameActivity
import obvaria.badshah.gurbanishabadsangeet.activities.playListActivity.PlayListFragment
import obvaria.badshah.gurbanishabadsangeet.models.sangeetDataModel.Gurbani
import obvaria.badshah.gurbanishabadsangeet.progressBar.CustomProgressDialog

/**
 * catData is untyped, but every element that gets bound must be a Gurbani. ctx must be a
 * FrameActivity for the click handler to open the playlist.
 */
class CategoryGurbaniAdapter(private val catData: ArrayList<Any>, var ctx: Context, private val seasonsListLoader: CustomProgressDialog, private val language: String) :
    RecyclerView.Adapter<CategoryGurbaniAdapter.ViewHolderData>() {

    // Clicks are ignored until an image has finished loading
    var adapterClickingEnable = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderData {
        return ViewHolderData(LayoutInflater.from(parent.context).inflate(R.layout.row_for_seasons, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolderData, position: Int) {
        // Throws ClassCastException if the element at this position is not a Gurbani.
        val item = catData[position] as Gurbani

        // A fresh listener is made on every bind, but it writes the one adapter-level flag. The
        // first row image to finish therefore enables clicks on all rows.
        val listener1 = object : BaseControllerListener<ImageInfo?>() {

            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {

                seasonsListLoader.hide()
                adapterClickingEnable = true

            }

            // an image that fails to load ends its loading too
            override fun onFailure(id: String?, throwable: Throwable?) {
                seasonsListLoader.hide()
                adapterClickingEnable = true
            }
        }
        val uri = Uri.parse(item.img)
        holder.name.text = item.name

        val request = ImageRequest.fromUri(uri)
        // Handing Fresco the holder's old controller lets it reuse that controller when a recycled
        // row is rebound.
        val controller =
            Fresco.newDraweeControllerBuilder().setImageRequest(request).setOldController(holder.img.controller)
                .setControllerListener(listener1).build()
        holder.img.controller = controller

        holder.itemView.setOnClickListener {
            if (adapterClickingEnable) {
                holder.cardLayout.isPressed
                BaseActivity.playingAllMusicActive = false
                val playListFragment = PlayListFragment()
                // The cast fails if ctx is not a FrameActivity. Because of the back stack, Back
                // returns to this list.
                val fragmentTransaction = (ctx as FrameActivity).supportFragmentManager.beginTransaction()
                fragmentTransaction.replace(R.id.mainFrame, playListFragment).addToBackStack(null)
                val bundle = Bundle()
                bundle.putString("whatToShow", ctx.getString(R.string.title_gurbani))
                bundle.putBoolean("stopRandomRefresh", true)
                // Item numbers count from 1 and the passed position counts from 0, so num 3
                // becomes position 2.
                bundle.putInt("position", item.num - 1)
                bundle.putString("language", language)
                playListFragment.arguments = bundle
                fragmentTransaction.commit()
            }
        }
    }

    override fun getItemCount(): Int {
        // Counts every element. A wrong-typed element only fails when its row is bound.
        return catData.size
    }

    class ViewHolderData(viewHolder: View) : RecyclerView.ViewHolder(viewHolder) {
        val img: SimpleDraweeView
        val name: TextView
        val cardLayout: ConstraintLayout

        /**
         * row_for_seasons must contain all three of these IDs.
         */
        init {
            img = viewHolder.findViewById(R.id.userImg)
            name = viewHolder.findViewById(R.id.tvName)
            cardLayout = viewHolder.findViewById(R.id.clSeasonCard)
        }
    }

}
