/*
 * Routes a click by index: 0 navigates the activity back, 1 updates the zoom controls, and any
 * other index sets page to 1, then refreshes content visibility.
 */
package app.oblalio

import android.view.View

class OblaLioClickListener(
    private val owner: OblaLioView,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (index) {
            0 -> {
                owner.activity.navigateBack()
            }

            1 -> {
                owner.updateZoomControls()
            }

            else -> {
                owner.page = 1
                owner.updateContentVisibility()
            }
        }
    }
}
