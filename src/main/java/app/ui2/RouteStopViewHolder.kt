/*
 * Holds the views of one stop row in a route list: the line segments above and below the stop, the
 * stop marker and its label, the name and ETA labels, a warning area and an extra remark
 * container.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.galbefen.R

class RouteStopViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

    /**
     * All lookups use !!, so a layout missing any of these ids fails when the holder is built.
     */
    val topLineView = itemView.findViewById<LinearLayout>(R.id.route_stop_top_line_view)!!
    val bottomLineView = itemView.findViewById<LinearLayout>(R.id.route_stop_bottom_line_view)!!
    val stopView = itemView.findViewById<LinearLayout>(R.id.route_stop_view)!!
    val stopLabel = itemView.findViewById<TextView>(R.id.route_stop_label)!!

    val stopImg = itemView.findViewById<ImageView>(R.id.route_stop_img)!!
    val stopNameLabel = itemView.findViewById<TextView>(R.id.route_stop_name_label)!!
    val etaLabel = itemView.findViewById<TextView>(R.id.route_stop_eta_label)!!

    val warningView = itemView.findViewById<LinearLayout>(R.id.route_stop_warning_view)!!

    val extraRemarkView = itemView.findViewById<LinearLayout>(R.id.extra_remark)!!
}
