/*
 * Holds the label text and row layout of one route list row, found once per inflated view.
 */
package app.click

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class RouteItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    init {
        // The image view is looked up but not kept.
        itemView.findViewById<ImageView>(R.id.lrt_route_item_img)
    }

    /**
     * label and routeItemText point at the same view, as do layout and routeItemLayout, so either
     * name works when binding.
     */
    val label: TextView = itemView.findViewById<TextView>(R.id.lrt_route_item_label)!!
    val layout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.route_item_layout)!!
    val routeItemText: TextView = itemView.findViewById<TextView>(R.id.lrt_route_item_label)!!
    val routeItemLayout: LinearLayout = itemView.findViewById<LinearLayout>(R.id.route_item_layout)!!
}
