/*
 * Holds a row's optionTitle view; the layout must contain that id or the !! throws.
 */
package obvaria.badshah.gurbanishabadsangeet.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import obvaria.badshah.gurbanishabadsangeet.R

class SongsListData(viewHolder : View) : RecyclerView.ViewHolder(viewHolder){
    val optionTitle = viewHolder.findViewById<TextView>(R.id.optionTitle)!!

}
