package item

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.R

/** One row of the incident list: the row, its type icon and its title. */
class IncidentItemBinding(
    val root: LinearLayout,
    val incidentsIcon: ImageView,
    val incidentsLabel: TextView,
    val incidentsView: LinearLayout
) {
    companion object {
        /** Inflates incident_item; a missing view throws NullPointerException naming its ID. */
        fun inflate(inflater: LayoutInflater): IncidentItemBinding {
            val view = inflater.inflate(R.layout.incident_item, null, false)
            fun <T : View> find(id: Int): T = view.findViewById<T>(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return IncidentItemBinding(view as LinearLayout, find(R.id.incidents_icon), find(R.id.incidents_label), find(R.id.incidents_view))
        }
    }
}
