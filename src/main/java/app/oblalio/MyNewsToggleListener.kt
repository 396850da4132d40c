package app.oblalio

import android.view.View
import android.widget.TextView
import app.bottommenu.ZoomPanelController
import app.quicksearch.QuickSearchDialogs

class MyNewsToggleListener(
    private val owner: ZoomPanelController,
    private val index: Int
) : View.OnClickListener {
    /**
     * Index 0 edits the start time ('S') via buttonView, and any other index edits the end time
     * ('E'). panelBinding must be a QuickSearchDialogs, or the cast throws.
     */
    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                val timeButton = (owner.panelBinding as QuickSearchDialogs)
                    .buttonView as TextView
                owner.showTimePicker(timeButton, 'S')
            }

            else -> {
                val endTimeText = (owner.panelBinding as QuickSearchDialogs)
                    .detailContentView as TextView
                owner.showTimePicker(endTimeText, 'E')
            }
        }
    }
}
