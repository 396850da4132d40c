/*
 * Resets search endpoints from a dialog button, depending on mode. Mode 0 only switches the map to
 * RIDE route mode. Modes 1 to 3 zero coordinates and blank names: both ends, the start only, or
 * the end only. Any other mode clears both ends, the same as mode 1. Each mode except 0 then
 * refreshes the search state and shows its current page, and every mode closes the dialog.
 */
package app.routesearch

import android.view.View
import app.binding.GeneralDialog
import com.galbefen.MainActivity

class ResetClickListener(
    private val owner: RouteSearchPanel,
    private val dialog: GeneralDialog,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                owner.activity.mapView().setRouteMode("RIDE")
                dialog.dismiss()
            }
            1 -> {
                val a = owner.activity
                // Clears both start and end: coordinates, names, addresses and details.
                a.startLatitude = 0.0
                a.startLongitude = 0.0
                a.startName = ""
                val rs = a
                rs.endLatitude = 0.0
                rs.endLongitude = 0.0
                rs.endName = ""
                rs.startAddress = ""
                rs.startDetail = ""
                rs.endAddress = ""
                rs.endDetail = ""
                // The refresh comes before showView, which receives the page the refreshed state
                // reports.
                rs.searchState().refresh()
                MainActivity.showView(rs, rs.searchState().currentPage())
                dialog.dismiss()
            }
            2 -> {
                val a = owner.activity
                // Clears only the start coordinates, name, address and detail, and leaves the end
                // as it is.
                a.startLatitude = 0.0
                a.startLongitude = 0.0
                a.startName = ""
                val rs = a
                rs.startAddress = ""
                rs.startDetail = ""
                rs.searchState().refresh()
                MainActivity.showView(rs, rs.searchState().currentPage())
                dialog.dismiss()
            }
            3 -> {
                val a = owner.activity
                // Clears only the end coordinates and name; endAddress and endDetail keep their
                // values, unlike the start fields in mode 2.
                a.endLatitude = 0.0
                a.endLongitude = 0.0
                a.endName = ""
                val rs = a
                rs.searchState().refresh()
                MainActivity.showView(rs, rs.searchState().currentPage())
                dialog.dismiss()
            }
            else -> {
                val a = owner.activity
                a.startLatitude = 0.0
                a.startLongitude = 0.0
                a.startName = ""
                val rs = a
                rs.endLatitude = 0.0
                rs.endLongitude = 0.0
                rs.endName = ""
                rs.startAddress = ""
                rs.startDetail = ""
                rs.endAddress = ""
                rs.endDetail = ""
                rs.searchState().refresh()
                MainActivity.showView(rs, rs.searchState().currentPage())
                dialog.dismiss()
            }
        }
    }
}
