/*
 * Looks up the views of one search-result row once, when the holder is created, so an adapter's
 * bind step can set text, images and click targets directly. Every field except footerView is cast
 * to a concrete type, so a layout missing one of those ids, or using a different view class there,
 * fails while the holder is being built rather than during binding.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class SearchResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
{
    val keywordView = itemView.findViewById<View>(R.id.search_result_item_keyword) as LinearLayout
    val zoomView = itemView.findViewById<View>(R.id.search_result_item_keyword_zoom_view) as LinearLayout
    val menuImageView = itemView.findViewById<View>(R.id.search_result_item_keyword_menu_img_view) as LinearLayout
    val keywordImageContainer = itemView.findViewById<View>(R.id.search_result_item_keyword_img_view) as LinearLayout
    val keywordImage = itemView.findViewById<ImageView>(R.id.search_result_item_keyword_img) as ImageView
    val labelView = itemView.findViewById<TextView>(R.id.search_result_item_keyword_label) as TextView
    val remarksView = itemView.findViewById<TextView>(R.id.search_result_item_keyword_remarks) as TextView
    val footerView = itemView.findViewById<LinearLayout>(R.id.searchResultItemKeywordFtView)

    init {
        itemView.findViewById<ImageView>(R.id.searchResultItemKeywordFtImg)
    }
}
