package app.bottommenu

import android.app.TimePickerDialog
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.OblaLioContentBinding
import app.oblalio.TimeSetListener
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.util.Calendar

/** Controls the zoom level panel.
 *  Toggles its visibility and opens the time picker. */
class ZoomPanelController {

    lateinit var activity: MainActivity
    var density = 0f

    /**
     * Held as Any and cast to Array<LinearLayout> on every use. They must be set before
     * toggleZoomPanel, otherwise lateinit throws.
     */
    lateinit var zoomArray: Any
    lateinit var circleArray: Any

    var selectedIndex = 0
    var panelBinding: Any? = null     // OblaLioContentBinding
    var cachedView: Any? = null
    var tag: Any? = null

    /** Shows time picker */
    fun showTimePicker(view: TextView, selection: Char) {
        val calendar = Calendar.getInstance()
        val hour = calendar.get(Calendar.HOUR_OF_DAY)
        val minute = calendar.get(Calendar.MINUTE)
        val listener = TimeSetListener(view, selection, this)
        // The dialog opens at the current hour and minute. true selects the 24-hour view.
        TimePickerDialog(activity, listener, hour, minute, true).show()
    }

    /** Toggles the panel */
    fun toggleZoomPanel() {
        // Throws if panelBinding is null or is not an OblaLioContentBinding.
        val b = panelBinding as OblaLioContentBinding
        // show panel
        if (b.zoomView.visibility == View.GONE) {
            b.zoomView.visibility = View.VISIBLE
            // update a11y labels
            for (i in (zoomArray as Array<LinearLayout>).indices) {
                // The current zoom's label gets the "selected" text and a newline prefixed. Every
                // other label goes through StringsKt.r with that text.
                if (Main.newsContentZoom == i) {
                    (zoomArray as Array<LinearLayout>)[i].contentDescription = activity.getString(R.string.talkback_selected) + "\n" + (zoomArray as Array<LinearLayout>)[i].contentDescription.toString().removePrefix(activity.getString(R.string.talkback_selected) + "\n")
                } else {
                    (zoomArray as Array<LinearLayout>)[i].contentDescription = (zoomArray as Array<LinearLayout>)[i].contentDescription.toString().removePrefix(activity.getString(R.string.talkback_selected) + "\n")
                }
            }
        } else {
            b.zoomView.visibility = View.GONE
        }

        // mark the selected zoom level
        for (i in (circleArray as Array<LinearLayout>).indices) {
            // Runs on both open and close. Exactly one circle shows when newsContentZoom is a
            // valid index, and none otherwise. INVISIBLE keeps each circle's space.
            if (i == Main.newsContentZoom) {
                (circleArray as Array<LinearLayout>)[i].visibility = View.VISIBLE
            } else {
                (circleArray as Array<LinearLayout>)[i].visibility = View.INVISIBLE
            }
        }
    }
    /** The settings of the news content's web view whose text the panel zooms (a WebSettings). */
    var webSettings: Any? = null
}
