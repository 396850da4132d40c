package app.oblalio

import android.view.View
import android.widget.TextView
import app.mynews.SilentPeriodItem
import app.util2.UiHelper
import com.galbefen.R

/**
 * A day of a silent period row: a tap adds [day] to the period's day codes [selection] or takes it
 * out, and redraws [dayView] the way the row draws a chosen or a free day.
 */
class SilentDayClickListener(
    private val item: SilentPeriodItem,
    private val day: String,
    private val selection: ArrayList<String>,
    private val dayView: TextView,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val context = item.refContext
        if (selection.contains(day)) {
            selection.remove(day)
            UiHelper.applyBackgroundStyleOrDefault(dayView, 3, 8, 2, context)
            dayView.setTextColor(UiHelper.getColorResource(context, 6))
            dayView.contentDescription = dayView.text
        } else {
            selection.add(day)
            UiHelper.applyBackgroundStyleOrDefault(dayView, 8, 8, 2, context)
            dayView.setTextColor(UiHelper.getColorResource(context, 18))
            dayView.contentDescription = context.getString(R.string.talkback_selected) + dayView.text
        }
        context.getOblaLioMyNewsView().updateSilentPeriod('U', item.refCurrentID)
    }
}
