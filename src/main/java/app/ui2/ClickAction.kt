package app.ui2

import android.content.Intent
import android.net.Uri
import android.view.View
import app.binding.GeneralDialog
import app.listener.XbiTaxiView
import app.transport.TransportView
import app.ui3.BookmarkDialog
import app.ui3.BookmarkDialog2
import app.ui3.BottomActionDialog2
import app.ui3.EvChargingEasyDialog
import app.ui3.LanguageSelectDialog
import app.ui3.OnStreetParkDialog
import app.ui3.OtherFunctionDialog
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONObject

/**
 * Click listener of list rows and dialog buttons. Built from a listener and an item, a tap hands
 * the item to the listener. Built from a kind, first and second, the kind picks the action:
 * - 2, 3, 9, 12, 29: first is the row handler (a function), second the row's item;
 * - 7, 16: first is a web address, opened for the row's owner (second);
 * - 15: first refreshes the nearby type filter of the sheet (second), which then closes;
 * - 17: first is the transport view, whose map goes full screen or back;
 * - 20: first is the bookmark dialog, second the delete confirmation, confirmed: the location bookmark is deleted;
 * - 21: first is the EV charging dialog, second the action to record before its page opens;
 * - 22: first is the confirm action of the two-button dialog (second);
 * - 23: first is the journey time mode picked in the mode dialog (second);
 * - 24: first is the on-street parking dialog, closed to go to the meter;
 * - 25: first is the shortcut dialog, second the dynamic shortcut it launches;
 * - 27: first is the bottom action dialog, second the picked row's key: a route stop's BOOKMARK is
 *   saved, a cycling marker's BOOKMARK_CYCLING opens the add bookmark dialog, SET_ORIGIN or
 *   SET_DESTINATION (ROUTE_SEARCH: set destination) becomes the cycling page's origin or destination
 *   from that page, elsewhere the route page's, which searches; then the dialog closes.
 * Other kinds (10: the news image) do nothing.
 */
class ClickAction : View.OnClickListener {
    @JvmField
    val kind: Int

    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    constructor(kind: Int, first: Any?, second: Any?) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    /** A tap passes item to listener. */
    constructor(listener: Function1<*, Unit>, item: Any?) : this(-1, listener, item)

    @Suppress("UNCHECKED_CAST")
    override fun onClick(view: View) {
        when (kind) {
            -1, 2, 3, 9, 12, 29 -> (first as (Any?) -> Any?).invoke(second)
            7 -> openAddress(first as String, (second as RouteStopAdapter).context)
            16 -> openAddress(first as String, (second as XbiTaxiView).getActivity())
            15 -> { (first as () -> Any?).invoke(); (second as app.clicks.NearbyTypeSheet).dialog.dismiss() }
            17 -> {
                val transportView = first as TransportView
                // Collapsing the panel (state 0) gives the map the whole screen; state 1 brings
                // the panel back.
                val fullScreen = Main.expandViewState != 0
                transportView.setExpandState(if (fullScreen) 0 else 1)
                transportView.updateFullScreenButton(fullScreen)
            }
            20 -> {
                (second as GeneralDialog).dismiss()
                val dialog = first as BookmarkDialog2
                UiHelper.updateBookmark(dialog.activity, "LOCATION", (dialog.data as JSONObject).getString("ID"), "DELETE", "")
            }
            21 -> {
                val dialog = first as EvChargingEasyDialog
                val action = second as String
                dialog.dialog.dismiss()
                // "don't show again" ticked: later taps open the site without the dialog.
                if (dialog.noShowCheckBox.isChecked) Main.skipEvEasyDialog = true
                if (action.isNotEmpty()) {
                    UiHelper.logEvent(action)
                }
                openAddress(dialog.targetUrl, dialog.context)
            }
            22 -> {
                (second as BookmarkDialog2).dialog.dismiss()
                (first as View.OnClickListener).onClick(view)
            }
            23 -> {
                val dialog = second as LanguageSelectDialog
                Main.journeyTimeMode = first as String
                UiHelper.setSharedPreferencesString(dialog.context, "journeyTimeMode", Main.journeyTimeMode)
                dialog.updateAccessibilityLabels()
                dialog.dismissDialog()
            }
            24 -> (first as OnStreetParkDialog).dialog.dismiss()
            25 -> {
                val dialog = first as OtherFunctionDialog
                dialog.dialog.dismiss()
                UiHelper.handleShortcut(dialog.context, second as JSONObject)
            }
            27 -> {
                // As LongPressDialog's tiles do for the same TYPE (SelectStopClickListener,
                // ViewClickListener 10 and 5 on the cycling page, 11 and 9 elsewhere), with the sheet's data.
                val sheet = first as BottomActionDialog2
                val data = sheet.data
                val activity = sheet.activity
                when (second) {
                    "BOOKMARK" -> if (data.getString("TYPE") == "ROUTE_STOP") UiHelper.addBookmark(activity, "ROUTE_STOP", data)
                    "BOOKMARK_CYCLING" -> BookmarkDialog(activity, 0).showAddBookmark("CYCLING_MARKER", data)
                    "SET_ORIGIN" -> activity.run { originLat = data.getDouble("LAT"); originLon = data.getDouble("LON"); updateOriginName(data.getString("LOC_NAME")) }
                    "SET_DESTINATION", "ROUTE_SEARCH" -> activity.run { destLat = data.getDouble("LAT"); destLon = data.getDouble("LON"); updateDestName(data.getString("LOC_NAME")) }
                }
                if ((second == "SET_ORIGIN" || second == "SET_DESTINATION") && sheet.fromView == "CyclingView") {
                    activity.requireCyclingView().refreshLocations()
                    if (activity.hasRoutePlanView() && activity.getCurrentView() == activity.requireRoutePlanView().mainLayout.expandViewLinearView) MainActivity.pushView(activity, activity.requireCyclingView().cyclingView)
                } else if (second == "SET_ORIGIN" || second == "SET_DESTINATION" || second == "ROUTE_SEARCH") {
                    // Elsewhere the route page shows both ends and searches.
                    if (!activity.hasRoutePlanView()) activity.routePlanView = app.routesearch.RouteSearchView(activity).also { it.setup("homeView") }
                    activity.requireRoutePlanView().fromView = sheet.fromView
                    MainActivity.pushView(activity, activity.requireRoutePlanView().createExpandView())
                    activity.requireRoutePlanView().planRoute(if (activity.requireRoutePlanView().travelMode != "CYCLING") activity.requireRoutePlanView().travelMode else "RIDE")
                }
                sheet.dismiss()
            }
        }
    }

    private fun openAddress(address: String, context: android.content.Context) {
        if (address.isEmpty()) {
            return
        }
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(address)))
    }
}
