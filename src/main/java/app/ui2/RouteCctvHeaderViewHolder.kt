package app.ui2

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

/**
 * The origin header or destination footer row of the route CCTV list
 * (route_cctv_header_footer_item): the place name, its unit text and the two end markers, of which
 * the adapter shows one.
 */
class RouteCctvHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val locLabel: TextView = itemView.findViewById<TextView>(R.id.route_cctv_header_footer_location_label)!!
    val locUnit: TextView = itemView.findViewById<TextView>(R.id.route_cctv_header_footer_location_unit)!!
    val oriView: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.route_cctv_header_footer_ori_view)!!
    val destView: RelativeLayout = itemView.findViewById<RelativeLayout>(R.id.route_cctv_header_footer_dest_view)!!
}
