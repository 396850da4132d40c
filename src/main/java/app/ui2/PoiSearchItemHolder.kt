/*
 * Looks up the views of one POI search row once, when the holder is created, so PoiSearchAdapter
 * can bind text, icon and close area without repeated lookups. A layout missing any of these ids
 * makes construction throw.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class PoiSearchItemHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView) {

    val itemLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.poi_search_item)!!
    val imageLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.poi_search_item_img_view)!!
    val itemImage: ImageView = itemView.findViewById<ImageView>(R.id.poi_search_item_img)!!
    val nameLabel: TextView = itemView.findViewById<TextView>(R.id.poi_search_item_name_label)!!
    val addressLabel: TextView = itemView.findViewById<TextView>(R.id.poi_search_item_address_label)!!
    /**
     * PoiSearchAdapter toggles and listens on this container, not on the image inside it.
     */
    val closeLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.poi_search_item_close_view)!!

    init {
        val closeImage: ImageView = itemView.findViewById<ImageView>(R.id.poi_search_item_close_img)!!
    }
}
