/*
 * Holds the views of one route detail row, found once when the holder is built so
 * RouteDetailAdapter can rebind them on every bind. The adapter tints the line views, circle and
 * menu image with theme colours. expandItemNoLabel shows the stop number and etaContainer the ETA
 * or remark text.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R.ViewIds

class RouteDetailViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView)
{
            /**
             * Each cast fails at construction if the layout lacks the id or holds a different view
             * class there.
             */
            val detailItem: LinearLayout = itemView.findViewById<View>(ViewIds.route_detail_item) as LinearLayout
            val topLineView: LinearLayout = itemView.findViewById<View>(ViewIds.route_detail_top_line_view) as LinearLayout
            val bottomLineView: LinearLayout = itemView.findViewById<View>(ViewIds.route_detail_bottom_line_view) as LinearLayout
            val circleImage: ImageView = itemView.findViewById<View>(ViewIds.route_detail_circle_img) as ImageView
            val itemLabel: TextView = itemView.findViewById<View>(ViewIds.route_detail_item_label) as TextView
            val itemMenuView: LinearLayout = itemView.findViewById<View>(ViewIds.route_detail_item_menu_view) as LinearLayout
            val extraRemarkView: LinearLayout = itemView.findViewById<View>(ViewIds.extra_remark) as LinearLayout
            val itemMenuImage: ImageView = itemView.findViewById<View>(ViewIds.route_detail_item_menu_img) as ImageView
            val expandItemNoLabel: TextView = itemView.findViewById<View>(ViewIds.route_detail_expand_item_no_view) as TextView
            /**
             * A TextView despite its name; the adapter writes the ETA or remark text into it
             * directly.
             */
            val etaContainer: TextView = itemView.findViewById<View>(ViewIds.route_detail_eta_container) as TextView
            val etaProgressBar: ProgressBar = itemView.findViewById<View>(ViewIds.route_detail_eta_progress_bar) as ProgressBar

    /**
     * Shown only when the build flavour is not prod or uat and a positive PTI id is found for the
     * stop.
     */
    val detailItemPti: LinearLayout =
        itemView.findViewById<View>(ViewIds.routeDetailItemPti) as LinearLayout

}
