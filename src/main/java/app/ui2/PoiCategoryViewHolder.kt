/*
 * Holds the list row and title views of one poi category item, looked up once per holder; a
 * missing id throws at construction.
 */
package app.ui2

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class PoiCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val itemListView = itemView.findViewById<LinearLayout>(R.id.poi_category_dialog_item_list_view)!!
    val itemListTitle = itemView.findViewById<TextView>(R.id.poi_category_dialog_item_list_title)!!
}
