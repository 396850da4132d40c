package app.nearby

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Row of a nearby stop (nearby_stop_item): its icon, name and walking distance. */
class NearbyStopViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    lateinit var stopItemLayout: LinearLayout
    lateinit var topBarLayout: LinearLayout
    lateinit var stopImg: ImageView
    lateinit var stopLabel: TextView
    lateinit var walkImg: ImageView
    lateinit var distanceLabel: TextView
    lateinit var bottomBarLayout: LinearLayout
}
