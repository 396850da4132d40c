/*
 * Holds the views of one quick search route detail row: company image and label, route number
 * label, a detail button that is a TextView, and a LinearLayout scroll container. Each lookup uses
 * !!, so the item layout must contain every id or construction throws.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.galbefen.R

class RouteDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val companyImage = itemView.findViewById<ImageView>(R.id.quick_search_route_detail_company_img)!!
    val companyLabel = itemView.findViewById<TextView>(R.id.quick_search_route_detail_company_label)!!
    val routeLabel = itemView.findViewById<TextView>(R.id.quick_search_route_detail_number_label)!!
    val routeDetailBtn = itemView.findViewById<TextView>(R.id.quick_search_route_detail_btn)!!
    val scrollView =
        itemView.findViewById<LinearLayout>(R.id.quick_search_route_detail_scroll_view)!!

    init {
        // These lookups are local to init, and their !! makes construction throw if either layout
        // id is absent.
        val detailLayout = itemView.findViewById<LinearLayout>(R.id.quick_search_route_detail_layout)!!
        val detailView = itemView.findViewById<LinearLayout>(R.id.quick_search_route_detail_view)!!
    }
}
