package app.routesearch

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

/**
 * Views of the route search result panel (route_search_content_view). listThree is the ride result
 * list, rowEleven the drive header and rowSixteen the drive options row above it.
 */
class RouteSearchContentBinding(
    val rootView: LinearLayout,
    val routeModeLayout: LinearLayout,
    val categoryLayout: LinearLayout,
    val contentLayout: LinearLayout,
    val listThree: RecyclerView,
    val rowEleven: LinearLayout,
    val rowSixteen: LinearLayout,
    val driveList: RecyclerView,
    val walkList: RecyclerView,
    val cyclingList: RecyclerView,
    val messageLabel: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): RouteSearchContentBinding {
            val view = inflater.inflate(R.layout.route_search_content_view, null, false)
            // Inflated without a parent, the root keeps its layout's size (the panel's width and height) this way.
            view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            fun <T : View> find(id: Int): T = view.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return RouteSearchContentBinding(
                view as LinearLayout,
                find(R.id.route_search_content_route_mode_view),
                find(R.id.route_search_content_category_view),
                find(R.id.route_search_content_data_view),
                find(R.id.route_search_content_ride_list),
                find(R.id.route_search_content_drive_header_view),
                find(R.id.route_search_content_drive_option_view),
                find(R.id.route_search_content_drive_list),
                find(R.id.route_search_content_walk_list),
                find(R.id.route_search_content_cycling_list),
                find(R.id.route_search_content_message_label),
            )
        }
    }
}
