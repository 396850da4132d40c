package app.routesearch

import android.view.View
import app.binding.TunnelDialog
import app.maplayer.MapLayerButtonDialog
import app.util2.UiHelper
import com.galbefen.Main

/**
 * Buttons of the route search page. kind: 0 back (or home), 1 bookmark, 2 map layers, 3 the
 * depart time row (the departure time sheet), 4 the tunnel row (the tunnel choice sheet, filled
 * from the drive answer).
 */
class RouteSearchClickListener(private val view: RouteSearchView, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        val a = view.activity
        when (kind) {
            0 -> view.onBackPressed(false)
            1 -> {
                val where = "olon = ? AND olat = ? AND elon = ? AND elat = ? AND type = ?"
                val args = arrayListOf(
                    hashMapOf('d' to a.originLon.toString()),
                    hashMapOf('d' to a.originLat.toString()),
                    hashMapOf('d' to a.destLon.toString()),
                    hashMapOf('d' to a.destLat.toString()),
                    hashMapOf('s' to view.currentMenu)
                )
                if (view.isBookmarked) {
                    UiHelper.execSql("DELETE FROM e_bookmark_route_search WHERE $where", args)
                } else {
                    UiHelper.execSql(
                        // with the include point, which the bookmark lists read as numbers
                        "INSERT INTO e_bookmark_route_search (olon, olat, elon, elat, type, oName, eName, ilat, ilon, iName, create_date) " +
                            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, datetime('now'))",
                        ArrayList(args + listOf(hashMapOf('s' to a.originName), hashMapOf('s' to a.destName),
                            hashMapOf('d' to a.viaLat.toString()), hashMapOf('d' to a.viaLon.toString()), hashMapOf('s' to a.viaName)))
                    )
                }
                view.updateBookmarkButton(!view.isBookmarked)
            }
            2 -> MapLayerButtonDialog(a).show("routeSearchView")
            3 -> app.ui3.RouteSearchDepartTimeDialog().show(a)
            else -> TunnelDialog(a).populateTunnelDialog(view.resultListController.driveAnswer)
        }
    }
}
