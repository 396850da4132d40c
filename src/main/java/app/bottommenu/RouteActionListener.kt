package app.bottommenu

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import app.maplayer.MapLayerButtonDialog
import app.transport.ViewUpdateTask
import app.util2.UiHelper
import com.galbefen.Main

/**
 * Unified click listener that handles the different click targets of
 * the route detail view.
 *
 * mode=0, 3: open the route hyperlink (ACTION_VIEW intent) when online.
 * mode=1: open the route page of the headway site in the current language when online.
 * mode=2: show the route on the home view map and go back.
 * mode=4: show the [MapLayerButtonDialog] for the map layers.
 * mode=5: reset the view and the map, then zoom the map to the route bounds.
 * otherwise: [UiHelper.showGmbInfoDialog] (the minibus route's info button).
 *
 * @param owner  the [RouteDetailView] that owns the adapter
 * @param mode   selects the click target as listed above
 */
class RouteActionListener(
    val owner: RouteDetailView,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0, 3 -> {
                // Without a connection the click does nothing.
                if (UiHelper.checkConnection(owner.context)) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(owner.hyperlink)
                    owner.context.startActivity(intent)
                }
            }
            1 -> {
                if (UiHelper.checkConnection(owner.context)) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // EN and SC map to their lowercase codes; any other language code falls back
                    // to tc.
                    val lang = when {
                        Main.languageCode == "EN" -> "en"
                        Main.languageCode == "SC" -> "sc"
                        else -> "tc"
                    }
                    // For example, routeId 12, routeSeq 1 and EN give headwayApiUrl + "/12/1/en".
                    val url = Main.headwayApiUrl + "/" + owner.routeId + "/" + owner.routeSeq + "/" + lang
                    UiHelper.log("[url] $url")
                    intent.data = Uri.parse(url)
                    owner.context.startActivity(intent)
                }
            }
            2 -> {
                Main.routeMapPending = true
                owner.map.setFromView("homeView")
                owner.context.goBack()
            }
            4 -> {
                MapLayerButtonDialog(owner.context).apply {
                    listener = ViewUpdateTask(3, owner)
                    show("routeDetailView")
                }
            }
            5 -> {
                owner.setExpandState(1)
                owner.map.clearRoutes(0)
                // The zoom runs 10 ms later on the main looper, after the reset and clearRoutes
                // calls have returned.
                Handler(Looper.getMainLooper()).postDelayed(RouteRefreshRunnable(owner, 1), 10)
            }
            else -> {
                UiHelper.showGmbInfoDialog(owner.context)
            }
        }
    }
}
