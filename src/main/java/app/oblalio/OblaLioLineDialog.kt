package app.oblalio

import android.app.Dialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.UiHelper
import com.galbefen.MainActivity
import com.galbefen.R

/**
 * The dialog of a tapped traffic news line (a traffic queue or road closure), held by
 * MainActivity (oblaLioDialog). No class of the tree plays that role; inferred from its one
 * caller (TrafficLinesHandler): primaryView is the activity, routeStopData the title,
 * screenName the description, mainLayout the dialog itself; the texts are styled
 * (applyTextStyles) and the background set (applyBackground) before it is shown.
 */
class OblaLioLineDialog(val activity: MainActivity) {
    val primaryView: Any = activity
    val routeStopData: View? = TextView(activity)
    val screenName: View? = TextView(activity)
    private val content = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        val pad = (16 * activity.resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
        addView(routeStopData)
        addView(screenName)
    }
    val mainLayout: Any = Dialog(activity).apply { setContentView(content) }

    fun applyTextStyles() {
        UiHelper.applyTextStyleDefaults(routeStopData, R.dimen.font_size_little_large, 6, activity)
        UiHelper.applyTextStyleDefaults(screenName, R.dimen.font_size_normal, 6, activity)
    }

    fun applyBackground() = content.setBackgroundColor(UiHelper.getThemeColor(activity, 3))
}
