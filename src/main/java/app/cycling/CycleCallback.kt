/*
 * Handles a picked item, with the handling fixed by the kind given at construction: kind 0 treats
 * the argument as a cycling POI bookmark, and any other kind treats it as a saved route search.
 * Both branches cast the argument without checks, so an argument of the wrong type throws
 * ClassCastException. The route branch copies the stored origin, destination and interchange
 * values into the main activity before it calls search with the stored TYPE. The callback returns
 * Unit in every case.
 */
package app.cycling

import android.os.Handler
import android.os.Looper
import app.bookmark2.ItemData
import app.cyclepoi.BookmarkItem
import app.panel.PanelController
import app.tasks2.BackgroundTask
import app.util2.MainGlobals
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity

class CycleCallback(private val owner: PanelController, private val kind: Int) :
    Function1<Any?, Any?> {
    override fun invoke(p: Any?): Any? {
        when (kind) {
            // A cycling POI was picked: show the map, then act on the POI a second later
            0 -> {
                val b = owner; val poi = p as BookmarkItem
                UiHelper.logInfo("[cbv] district: ${poi.district}")
                val main = b.mainActivity as MainActivity
                MainActivity.showPanel(main, main.cyclingView.rootView())
                // The task runs on the main looper 1000 ms after the cycling panel is shown, not
                // at once.
                Handler(Looper.getMainLooper()).postDelayed(BackgroundTask(28, b, poi), 1000)
            }
            // A bookmarked route search was picked: restore its end points and search again
            else -> {
                val b = owner; val item = p as ItemData
                // When there is no connection, the callback returns before any activity state is
                // changed.
                if (!UiHelper.checkConnection(b.mainActivity as MainActivity)) return Unit
                val main = b.mainActivity as MainActivity
                if (!main.isStagingReady) { main.stagingUrlE = app.text.SharedHelpers.newRouteSearchView(main, "<set-?>"); main.routeSearchView.navigateFrom("myBookmark") }
                app.text.SharedHelpers.checkedRouteSearchView(main, "myBookmark", "<set-?>").previousView = "myBookmark"; MainActivity.showPanel(main, main.routeSearchView.createExpandView())
                // The bookmark route is used only when both OID and DID are non-empty; otherwise
                // Main.useBookmarkRoute is left as it was.
                if (item.data.getString("OID").isNotEmpty() && item.data.getString("DID").isNotEmpty()) { Main.selectedRouteNumber = item.data.getString("OID"); Main.selectedRouteBound = item.data.getString("DID"); MainGlobals.setWalkingMode(item.data.getString("walkingMode")); Main.useBookmarkRoute = true }
                // The names are used as they stand: ELAT and ELON go into nonNearbyOnStreetEnable
                // and nonNearbyOnStreetSpaceEnable, and ILAT and ILON go into
                // nearbyOnStreetCarEnable and nearbyOnStreetVanEnable.
                main.originLat = item.data.getDouble("OLAT"); main.originLon = item.data.getDouble("OLON"); main.originName = item.data.getString("ONAME"); main.nonNearbyOnStreetEnable = item.data.getDouble("ELAT"); main.nonNearbyOnStreetSpaceEnable = item.data.getDouble("ELON"); main.destName = item.data.getString("ENAME"); main.nearbyOnStreetCarEnable = item.data.getDouble("ILAT"); main.nearbyOnStreetVanEnable = item.data.getDouble("ILON"); main.interchangeName = item.data.getString("INAME"); main.originFt = item.data.getString("OFT"); main.originStopId = item.data.getString("STOPOID"); main.destFt = item.data.getString("EFT"); main.destStopId = item.data.getString("STOPEID")
                // This replaces the "myBookmark" previousView set above, just before the search
                // runs.
                val rs = main.routeSearchView; rs.previousView = "CyclingBookmarksView"
                main.routeSearchView.search(item.data.getString("TYPE"))
            }
        }
        return Unit
    }
}
