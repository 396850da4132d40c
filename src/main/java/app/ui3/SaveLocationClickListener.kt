package app.ui3

import android.content.DialogInterface

/**
 * Handles the dialog click when the user chooses what to do with a selected location:
 *   - index 0: set as Start location
 *   - index 1: set as End location
 */
class SaveLocationClickListener(
    private val owner: QuickSearchDialog,
    private val lat: Double,
    private val lng: Double,
    private val name: String,
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, btn: Int) {
        // Only indexes 0 and 1 act. searchMode is set first, so onPoiSelected runs with the new
        // mode.
        when (btn) {
            0 -> {
                owner.searchMode = "S"
                owner.onPoiSelected(lat, lng, name)
            }
            1 -> {
                owner.searchMode = "E"
                owner.onPoiSelected(lat, lng, name)
            }
        }
    }
}
