/*
 * Click listener for the cycling view, with the action fixed by kind. Kind 0 clears the route
 * points and opens home. Kind 1 shows the nearby-type dialog, and kind 2 requests the cycling URL
 * from the server. Kind 3 shows the panel controller's view, and any other kind opens the quick
 * search dialog.
 */
package app.cycling

import android.view.View
import app.callbacks.ClickCallback
import app.net.ApiCaller
import app.panel.PanelController
import app.parking.NearbyTypeDialog
import app.poi.CallbackDispatcher
import webcast.ResponseHandler
import poi.DialogShowListener
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONObject

class CycleClickHandler(private val owner: CyclingView, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // Clear the origin, destination and interchange points
            0 -> {
                // Coordinates go to 0.0 and the string fields to empty. The home page (the
                // header's home button) opens only after all of them are cleared.
                val v = owner; val m = v.activity
                m.backFromRouteDetails = ""
                m.originLat = 0.0
                m.originLon = 0.0
                m.nonNearbyOnStreetCarEnable = ""
                m.nonNearbyOnStreetEnable = 0.0
                m.nonNearbyOnStreetSpaceEnable = 0.0
                m.nearbyOnStreetEnable = ""
                m.nearbyParkingSpaceEnable = ""
                m.nonNearbyOnStreetVanEnable = ""
                m.nonNearbyOnStreetBusEnable = ""
                m.intermediateLat = 0.0
                m.intermediateLon = 0.0
                m.interchangeName = ""
                m.showHome()
            }
            1 -> {
                val v = owner
                // The dialog is tagged "CyclingView", and its choice goes to ClickCallback kind 3
                // with this view.
                val d = NearbyTypeDialog(v.activity).createDialog("CyclingView", ClickCallback(3, v))
                d.show()
            }
            2 -> {
                val v = owner
                val callback = CallbackDispatcher(2, v)
                val args = JSONObject()
                // The request carries only the current language code.
                args.put("lang", Main.languageCode)
                // The URL answer goes through the request callback's kind 23 (ResponseHandler: {"url"} as a Uri).
                ApiCaller.call(v.activity, Main.serverBaseUrl, "getCycUrl", args, ResponseHandler(23, DialogShowListener { callback(it) }))
            }
            3 -> {
                val v = owner; val m = v.activity
                // A new PanelController of kind 17 is made only when hasCyclingView is false;
                // otherwise the existing controller is reused.
                if (!m.hasCyclingView()) m.panelController = PanelController(m, 17)
                // The order matters: the panel is cleared and initialised and the current view
                // set, and only then is currentView shown, so the view displayed is the one just
                // set.
                m.panelController.clear(); m.panelController.initPanel(); m.panelController.setCurrentView(); MainActivity.showPanel(m, m.panelController.currentView)
            }
            else -> {
                val v = owner
                // The quick search dialog is opened with the view's searchTag.
                v.activity.getQuickSearchDialog().buildDialog("CyclingView", v.searchTag)
            }
        }
    }
}
