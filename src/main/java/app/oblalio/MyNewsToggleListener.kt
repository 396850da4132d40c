package app.oblalio

import android.view.View
import android.widget.TextView
import app.mynews.SilentPeriodItem

class MyNewsToggleListener(
    private val owner: SilentPeriodItem,
    private val index: Int
) : View.OnClickListener {
    /**
     * Index 0 edits the start time ('S') via buttonView, and any other index edits the end time
     * ('E'), on the row's own binding.
     */
    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                val timeButton = owner.refBinding
                    .toMtrStopId as TextView
                owner.showTimePicker(timeButton, 'S')
            }

            else -> {
                val endTimeText = owner.refBinding
                    .toStopId as TextView
                owner.showTimePicker(endTimeText, 'E')
            }
        }
    }
}
