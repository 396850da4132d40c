/*
 * Caches the icon and the name and remark labels of a quick-search keyword row. Every lookup uses
 * !!, so inflating a layout that lacks any of these ids throws when the holder is created.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.galbefen.R

class KeywordSearchViewHolder(val adapter: MultiTypeAdapter?, itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        // Looked up but not kept
        val layout = itemView.findViewById<LinearLayout>(R.id.quick_search_keyword_item)!!
    }
    val icon = itemView.findViewById<ImageView>(R.id.quick_search_keyword_icon_img)!!
    val nameLabel = itemView.findViewById<TextView>(R.id.quick_search_keyword_item_name_label)!!
    val remarkLabel = itemView.findViewById<TextView>(R.id.quick_search_keyword_item_remark_label)!!
}
