package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.R

/**
 * The views of one route row inside a home route bookmark (new_bookmark_route_iteam): the header,
 * origin, direction and destination labels, the circular and special-type titles.
 */
class NewBookmarkRouteIteamBinding private constructor(val root: LinearLayout) {
    private fun <T : View> required(id: Int): T = root.findViewById<T>(id)
        ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

    val newBookmarkRouteIteamCircularTitle: TextView = required(R.id.new_bookmark_route_iteam_circular_title)
    val newBookmarkRouteIteamDestLabel: TextView = required(R.id.new_bookmark_route_iteam_dest_label)
    val newBookmarkRouteIteamDirectionLabel: TextView = required(R.id.new_bookmark_route_iteam_direction_label)
    val newBookmarkRouteIteamHeaderLabel: TextView = required(R.id.new_bookmark_route_iteam_header_label)
    val newBookmarkRouteIteamItemView: LinearLayout = required(R.id.new_bookmark_route_iteam_item_view)
    val newBookmarkRouteIteamOriLabel: TextView = required(R.id.new_bookmark_route_iteam_ori_label)
    val newBookmarkRouteIteamSpecialTitle: TextView = required(R.id.new_bookmark_route_iteam_special_title)

    companion object {
        @JvmStatic fun inflate(inflater: LayoutInflater): NewBookmarkRouteIteamBinding =
            NewBookmarkRouteIteamBinding(inflater.inflate(R.layout.new_bookmark_route_iteam, null, false) as LinearLayout)
    }
}
