package layouts

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.R

/** Views of the map's message banner (error_layout); nearbyCarparkFilterView is its root. */
class CyclingController(
    val nearbyCarparkFilterView: LinearLayout,
    val nearbyCarparkFilterLabel1: TextView,
    val nearbyCarparkFilterLabel2: TextView,
    val mapLayerErrorLabel: TextView,
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): CyclingController {
            val view = inflater.inflate(R.layout.error_layout, null, false)
            fun <T : View> find(id: Int): T = view.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return CyclingController(
                view as LinearLayout,
                find(R.id.nearby_carpark_filter_label1),
                find(R.id.nearby_carpark_filter_label2),
                find(R.id.map_layer_error_label),
            )
        }
    }
}
