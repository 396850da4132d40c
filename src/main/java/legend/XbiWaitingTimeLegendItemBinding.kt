package legend

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.R

/** Views of one waiting-time legend row (xbi_waiting_time_legend_item): a title and the resident and visitor texts. */
class XbiWaitingTimeLegendItemBinding(
    val root: LinearLayout,
    val titleTv: TextView,
    val residentDescTv: TextView,
    val visitorDescTv: TextView,
) {
    companion object {
        /** Checks that [view] is a legend row holding the three texts; throws NullPointerException naming a missing id. */
        @JvmStatic
        fun bind(view: View): XbiWaitingTimeLegendItemBinding {
            fun <T : View> find(id: Int): T = view.findViewById(id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return XbiWaitingTimeLegendItemBinding(
                view as LinearLayout,
                find(R.id.xbi_waiting_time_dialog_legend_item_title_tv),
                find(R.id.xbi_waiting_time_dialog_legend_item_resident_desc_tv),
                find(R.id.xbi_waiting_time_dialog_legend_item_visitor_desc_tv),
            )
        }
    }
}
