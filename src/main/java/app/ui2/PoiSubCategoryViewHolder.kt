/*
 * Holds the four views of one POI sub-category list row, looked up once when the holder is created
 * so binding code can reach them directly. Each lookup uses !!, so an item layout missing any of
 * these ids fails during construction.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galbefen.R

class PoiSubCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val container = itemView.findViewById<LinearLayout>(R.id.poi_sub_category_dialog_list_view)!!
    val nameLabel = itemView.findViewById<TextView>(R.id.poi_sub_category_dialog_list_name)!!
    val addressLabel = itemView.findViewById<TextView>(R.id.poi_sub_category_dialog_list_address)!!
    val image = itemView.findViewById<ImageView>(R.id.poi_sub_category_dialog_list_img)!!
}
