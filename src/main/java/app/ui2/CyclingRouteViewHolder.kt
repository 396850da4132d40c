/*
 * Holds the views of one cycling route search row, looked up by ID once when the holder is built,
 * together with the TransportListAdapter that created it.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R.id as ViewIds

/**
 * Every lookup ends in a non-null assertion, so the inflated layout must contain all eight IDs or
 * construction throws.
 */
class CyclingRouteViewHolder(val adapter: TransportListAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
	//Layout
	val itemLayout: LinearLayout = itemView.findViewById<LinearLayout>(ViewIds.route_search_cycling_item)!!

	//Menu view
	val menuView: LinearLayout = itemView.findViewById<LinearLayout>(ViewIds.route_search_cycling_menu_view)!!
	val locationLabel: TextView = itemView.findViewById<TextView>(ViewIds.route_search_cycling_location_label)!!
	val distanceLabel: TextView = itemView.findViewById<TextView>(ViewIds.route_search_cycling_distance_label)!!
	val directionImage: ImageView = itemView.findViewById<ImageView>(ViewIds.route_search_cycling_direction_img)!!

	//Warning view
	val warningView: LinearLayout = itemView.findViewById<LinearLayout>(ViewIds.route_search_cycling_warning_view)!!
	/**
	 * This field is typed as a LinearLayout rather than an ImageView, so code using it gets a
	 * container, not an image view.
	 */
	val warningImageView: LinearLayout = itemView.findViewById<LinearLayout>(ViewIds.route_search_cycling_warning_img_view)!!
	val warningLabel: TextView = itemView.findViewById<TextView>(ViewIds.rote_search_cycling_warning_label)!!
}
