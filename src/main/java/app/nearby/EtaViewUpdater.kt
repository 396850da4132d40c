/*
 * A Runnable posted with runOnUiThread that sets a row's ETA area to one of three states chosen by
 * mode.
 */
package app.nearby

import android.view.View

class EtaViewUpdater(
    private val viewHolder: NearbyRouteViewHolder,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {

            // ---------------------------------------------------
            // 0 → Hide progress bar + show ETA text
            // ---------------------------------------------------
            0 -> {
                viewHolder.etaProgressBar.visibility = View.GONE
                viewHolder.etaContainer.visibility = View.VISIBLE
            }

            // ---------------------------------------------------
            // 1 → Show loading state + clear ETA text
            // ---------------------------------------------------
            1 -> {
                // Container visibility is not changed here, so the text view keeps whatever
                // visibility it had while the bar spins.
                viewHolder.etaContainer.text = ""
                viewHolder.etaProgressBar.visibility = View.VISIBLE
            }

            // ---------------------------------------------------
            // else → Hide progress bar
            // ---------------------------------------------------
            else -> {
                // Any mode other than 0 or 1, such as the 2 sent for ETA-disabled routes, only
                // hides the bar.
                viewHolder.etaProgressBar.visibility = View.GONE
            }
        }
    }
}
