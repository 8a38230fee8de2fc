/*
 * Lists OptionsData names using row_for_options rows, which are held by SongsListData. A tap on a
 * row sends its position and name to the OptionsListener.
 */
package obvaria.badshah.gurbanishabadsangeet.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import obvaria.badshah.gurbanishabadsangeet.R
import obvaria.badshah.gurbanishabadsangeet.constructors.OptionsData
import obvaria.badshah.gurbanishabadsangeet.interfaces.OptionsListener

class OptionsAdapter (
    private  val optionssData: ArrayList<OptionsData>,
    _context : Context,
    private val optionListener : OptionsListener
) : RecyclerView.Adapter<SongsListData>() {
    var ctx: Context = _context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongsListData {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_for_options,parent,false)
        return  SongsListData(v)
    }
    override fun onBindViewHolder(holder: SongsListData, position: Int) {
        holder.optionTitle.text = optionssData[position].name
        // The position is captured at bind time, but the name is read from optionssData when the
        // tap happens. Both index the same list.
        holder.itemView.setOnClickListener {
            optionListener.onClicked(position, optionssData[position].name)
        }
    }

    override fun getItemCount(): Int {
        return optionssData.size
    }
}
