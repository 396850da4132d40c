/*
 * Caches the icon, name and remark views of one quick-search keyword row, looked up by ID when the
 * holder is built, along with its MultiTypeAdapter. Any missing ID makes construction throw
 * because of the non-null assertions.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R.id as ViewIds

class QuickSearchKeywordViewHolder(val adapter: MultiTypeAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
	private val layout = itemView.findViewById<LinearLayout>(ViewIds.quick_search_keyword_item)!!
	val iconImage = itemView.findViewById<ImageView>(ViewIds.quick_search_keyword_icon_img)!!
	val nameLabel = itemView.findViewById<TextView>(ViewIds.quick_search_keyword_item_name_label)!!
	val remarkLabel = itemView.findViewById<TextView>(ViewIds.quick_search_keyword_item_remark_label)!!
}
