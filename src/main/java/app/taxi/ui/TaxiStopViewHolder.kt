/*
 * Looks up each view of a taxi row once, when the holder is created, so the adapter can bind
 * without searching the view tree again. Every lookup uses !!, so it throws if the inflated layout
 * lacks that id.
 */
package app.taxi.ui

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galbefen.R.id as ViewIds

class TaxiStopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    init {
        val layout: LinearLayout = itemView.findViewById<LinearLayout>(ViewIds.xbi2_taxi_item)!!
    }

    val taxiStopLabel: TextView = itemView.findViewById<TextView>(ViewIds.xbi2_taxi_stop_label)!!
    /**
     * The adapter only ever hides this view and never sets its text.
     */
    val taxiStopName: TextView = itemView.findViewById<TextView>(ViewIds.xbi2_taxi_stop_name)!!
    val taxiLineView: LinearLayout = itemView.findViewById<LinearLayout>(ViewIds.xbi2_taxi_line_view)!!
    val taxiStopImg: ImageView = itemView.findViewById<ImageView>(ViewIds.xbi2_taxi_stop_img)!!
    val taxiWalkToStopLabel: TextView = itemView.findViewById<TextView>(ViewIds.xbi2_taxi_walk_to_stop_label)!!
    val taxiWalkingImg: ImageView = itemView.findViewById<ImageView>(ViewIds.xbi2_taxi_walking_img)!!
    val taxiWalkingTimeLabel: TextView = itemView.findViewById<TextView>(ViewIds.xbi2_taxi_walking_time_label)!!
    val taxiWalkingMinLabel: TextView = itemView.findViewById<TextView>(ViewIds.xbi2_taxi_walking_min_label)!!
}
