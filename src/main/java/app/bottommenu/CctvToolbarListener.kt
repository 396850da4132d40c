package app.bottommenu

import android.view.View

/**
 * Listener for the header buttons shown on the route CCTV view.
 *
 * mode=0: Back button
 * otherwise: Refresh button
 *
 * @param controller the [RouteCctvController] with access to context and the adapter
 * @param mode   0 = Back, otherwise Refresh
 */
class CctvToolbarListener(
    val controller: RouteCctvController,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (mode) {
            // Refresh only rebinds the existing rows; no data is fetched here.
            0 -> controller.context.goBack()
            else -> controller.routeCctvAdapter.notifyDataSetChanged()
        }
    }
}
