/*
 * Forwards a panel button tap to the zoom controller, where 0 toggles the zoom panel and any other
 * value closes the activity's panel.
 */
package app.bottommenu

import android.view.View

/** Panel button click listener */
class PanelClickListener(private val controller: ZoomPanelController, private val actionType: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (actionType) {
            0 -> controller.toggleZoomPanel()
            else -> controller.activity.closePanel()
        }
    }
}
