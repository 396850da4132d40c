package databinding

import android.view.View
import android.view.ViewGroup
import com.galbefen.R

/** Views of the traffic news page (traffic_news_view) that the page sizes; root is its main view. */
class TrafficNewsViewBinding(
    val root: ViewGroup,
    val menuView: View,
    val incidentView: View,
    val roadworkView: View,
    val arrangementView: View,
    val myNewsView: View,
) {
    companion object {
        fun bind(root: View): TrafficNewsViewBinding = TrafficNewsViewBinding(
            root as ViewGroup,
            root.findViewById(R.id.traffic_news_menu_view),
            root.findViewById(R.id.traffic_news_incident_view),
            root.findViewById(R.id.traffic_news_roadwork_view),
            root.findViewById(R.id.traffic_news_arrangement_view),
            root.findViewById(R.id.traffic_news_my_news_view),
        )
    }
}
