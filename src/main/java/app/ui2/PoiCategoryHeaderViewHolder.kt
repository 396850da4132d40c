/*
 * Looks up the list container, icon and title of a category header row once, at construction; the
 * non-null assertions throw if the layout lacks any of the three ids.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class PoiCategoryHeaderViewHolder(v: View): RecyclerView.ViewHolder(v) {
    val listView: LinearLayout = v.findViewById<LinearLayout>(R.id.poi_category_dialog_header_list_view)!!
    val iconView: ImageView = v.findViewById<ImageView>(R.id.poi_category_dialog_header_list_img)!!
    val titleView: TextView = v.findViewById<TextView>(R.id.poi_category_dialog_header_list_title)!!
}
