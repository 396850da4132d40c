package app.ui2

import android.view.View
import app.nearby.NearbyRouteViewHolder

/**
 * Puts an ETA text on a nearby route row (kind 1) on the UI thread; no text shows the row's empty
 * ETA line, and kind 0 also hides the loading bar.
 */
class EtaUiApplier(private val kind: Int, private val etaText: String?, private val viewHolder: NearbyRouteViewHolder) : Runnable {
    override fun run() {
        viewHolder.etaContainer.text = etaText ?: ""
        viewHolder.etaContainer.visibility = View.VISIBLE
        if (kind == 0) {
            viewHolder.etaProgressBar.visibility = View.GONE
        }
    }
}
