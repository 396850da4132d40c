/*
 * Routes clicks on the P2P detail page by the kind fixed at construction: 0 leaves for the route
 * search result, 1 opens the map layer dialog, and 2, 3 or any other value speak one of the
 * owner's three speech scripts. All work goes through the owner presenter's activity, ETA requests
 * and speechScripts list.
 */
package app.routesearch

import android.view.View
import com.galbefen.Main
import app.maplayer.MapLayerButtonDialog
import app.transport.ViewUpdateTask
import app.util2.UiHelper

/**
 * Handles the button clicks on the P2P detail page: back to the route
 * search result, the map layer menu and the three speech buttons.
 */
class PspDetailClickListener(
    private val owner: RouteSearchP2PDetailPresenter,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                UiHelper.debug("CLICK LEFT FROM PSP DETAIL")
                Main.backFromP2pDetail = true
                UiHelper.debug("CLICK LEFT FROM PSP DETAIL BACK TO ROUTE SEARCH RESULT")
                // Pending ETA requests are cancelled before the map cache call runs.
                owner.activity.cancelEtaRequests(owner.etaRequests)
                owner.activity.mapCacheB()
            }
            1 -> {
                val mapLayerButtonDialog = MapLayerButtonDialog(owner.activity)
                mapLayerButtonDialog.setLayerMenu(ViewUpdateTask(6, owner))
                mapLayerButtonDialog.show("routeSearchP2PDetailView")
            }
            2 -> {
                // The script is cast to String, so a non-string entry throws ClassCastException.
                owner.activity.speak(owner.activity, owner.speechScripts[0] as String, true, "", null)
            }
            3 -> {
                owner.activity.speak(owner.activity, owner.speechScripts[1] as String, true, "", null)
            }
            else -> {
                // Any kind above 3 or below 0 speaks the third script.
                owner.activity.speak(owner.activity, owner.speechScripts[2] as String, true, "", null)
            }
        }
    }
}
