package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

/**
 * One row of the quick search keyword list, which keeps the NearbyRouteAdapter that created it.
 * Its views are nullable because findViewById returns null for an id missing from the layout.
 */
class QuickSearchViewHolder(@JvmField val adapter: NearbyRouteAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField
    val iconImg: ImageView?
    @JvmField
    val nameLabel: TextView?
    @JvmField
    val remarkLabel: TextView?

    init {
        val layout: LinearLayout? = itemView.findViewById(R.id.quick_search_keyword_item)
        iconImg = itemView.findViewById(R.id.quick_search_keyword_icon_img)
        nameLabel = itemView.findViewById(R.id.quick_search_keyword_item_name_label)
        remarkLabel = itemView.findViewById(R.id.quick_search_keyword_item_remark_label)
    }
}
