/*
 * Routes taps by the kind fixed at construction. Kind 0 opens the about dialog with an empty
 * string, kinds 1 to 5 pick a location and play its code, and any other kind shows the about
 * dialog with owner.about.
 */
package app.webcast

import android.view.View

class ClickHandler(
    val owner: WebcastController,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> owner.activity.webcastDialog.showAbout("")
            1 -> {
                // Each location kind maps to index kind minus one. For example, kind 3 selects
                // index 2 and plays locationCodes[2], so kind 5 needs at least five entries in
                // locationCodes.
                owner.selectLocation(0)
                owner.setVideo(owner.locationCodes[0])
            }
            2 -> {
                owner.selectLocation(1)
                owner.setVideo(owner.locationCodes[1])
            }
            3 -> {
                owner.selectLocation(2)
                owner.setVideo(owner.locationCodes[2])
            }
            4 -> {
                owner.selectLocation(3)
                owner.setVideo(owner.locationCodes[3])
            }
            5 -> {
                owner.selectLocation(4)
                owner.setVideo(owner.locationCodes[4])
            }
            else -> owner.activity.webcastDialog.showAbout(owner.about)
        }
    }
}
