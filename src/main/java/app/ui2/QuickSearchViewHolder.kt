package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

/**
 * One row of the quick search keyword list, which keeps the NearbyRouteAdapter that created it.
 * Each id must exist in the layout; a missing view fails construction.
 */
class QuickSearchViewHolder(@JvmField val adapter: MultiItemAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField
    val iconImg: ImageView
    @JvmField
    val itemNameLabel: TextView
    @JvmField
    val itemRemarkLabel: TextView

    init {
        val layout: LinearLayout? = itemView.findViewById(R.id.quick_search_keyword_item)
        iconImg = itemView.findViewById(R.id.quick_search_keyword_icon_img)!!
        itemNameLabel = itemView.findViewById(R.id.quick_search_keyword_item_name_label)!!
        itemRemarkLabel = itemView.findViewById(R.id.quick_search_keyword_item_remark_label)!!
    }
}
