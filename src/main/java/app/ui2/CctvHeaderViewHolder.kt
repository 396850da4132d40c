/*
 * Holds the views of a CCTV route header or footer row. Each view is looked up once by resource id
 * when the holder is built, so binding code can reach the labels and the origin and destination
 * containers directly.
 */
package app.ui2

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.galbefen.R

class CctvHeaderViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    init {
        // Looked up but not kept
        val layout = itemView.findViewById<LinearLayout>(R.id.route_cctv_header_footer_item)
    }

    val locationLabel = itemView.findViewById<TextView>(R.id.route_cctv_header_footer_location_label)
    val locationUnit = itemView.findViewById<TextView>(R.id.route_cctv_header_footer_location_unit)

    /**
     * Unlike the other holders, these lookups carry no !!, so a missing id does not fail when the
     * holder is built.
     */
    val oriView = itemView.findViewById<RelativeLayout>(R.id.route_cctv_header_footer_ori_view)
    val destView = itemView.findViewById<RelativeLayout>(R.id.route_cctv_header_footer_dest_view)
}
