/*
 * Holds the views of one walking-route row, looked up once from the row's layout when the holder
 * is created so binding code can reach them without further searches, and keeps the
 * RouteSearchWalkingAdapter passed in.
 */
package app.ui2

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R

class RouteWalkingViewHolder(val parentAdapter: RouteSearchWalkingAdapter, itemView: View): RecyclerView.ViewHolder(itemView) {
	/**
	 * Each lookup ends in !!, so constructing the holder throws NullPointerException if the
	 * inflated layout lacks any of these ids.
	 */
	val walkingItemView = itemView.findViewById<LinearLayout>(R.id.route_search_walking_item)!!
	val menuView = itemView.findViewById<LinearLayout>(R.id.route_search_walking_menu_img_view)!!
	val walkingImage = itemView.findViewById<ImageView>(R.id.route_search_walking_direction_img)!!
	val descLabel = itemView.findViewById<TextView>(R.id.route_search_walking_location_label)!!
	val distanceLabel = itemView.findViewById<TextView>(R.id.route_search_walking_distance_label)!!
	val speakerView = itemView.findViewById<LinearLayout>(R.id.route_search_walking_speaker_view)!!
	val speakerImage = itemView.findViewById<ImageView>(R.id.route_search_walking_speaker_img)!!
	val typeImage = itemView.findViewById<ImageView>(R.id.route_search_walking_type_img)!!
	val warningView = itemView.findViewById<LinearLayout>(R.id.route_search_walking_warning_view)!!
	val warningLabel = itemView.findViewById<TextView>(R.id.route_search_walking_warning_label)!!
	/**
	 * From here to noLightImage the fields are separate icons, one for each feature named in its
	 * id, so binding can show or hide each of them independently.
	 */
	val slopesImage = itemView.findViewById<ImageView>(R.id.route_search_walking_slopes_img)!!
	val narrowImage = itemView.findViewById<ImageView>(R.id.route_search_walking_narrow_img)!!
	val stairImage = itemView.findViewById<ImageView>(R.id.route_search_walking_stair_img)!!
	val crossingImage = itemView.findViewById<ImageView>(R.id.route_search_walking_crossing_img)!!
	val escalatorImage = itemView.findViewById<ImageView>(R.id.route_search_walking_escalator_img)!!
	val obstaclesImage = itemView.findViewById<ImageView>(R.id.route_search_walking_obstacles_img)!!
	val noDropKerbImage = itemView.findViewById<ImageView>(R.id.route_search_walking_nodropkerb_img)!!
	val railImage = itemView.findViewById<ImageView>(R.id.route_search_walking_rail_img)!!
	val noLightImage = itemView.findViewById<ImageView>(R.id.route_search_walking_no_light_img)!!
	/**
	 * remarksView is a LinearLayout container, not a text view.
	 */
	val remarksView = itemView.findViewById<LinearLayout>(R.id.route_search_walking_remarks_view)!!
}
