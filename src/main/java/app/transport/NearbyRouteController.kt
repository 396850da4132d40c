/*
 * Holds the views and state behind the nearby routes list and fills the nearby stop dialog when a
 * route is chosen. The lateinit fields must be assigned before showNearbyStatus or showNearbyRoute
 * reads them, or Kotlin throws UninitializedPropertyAccessException. showNearbyRoute rebuilds the
 * dialog's stop list for the chosen TaxiStop and decides whether the arrival-time view is shown
 * and clickable. It then shows the dialog through the activity and, when mapController is set,
 * centres the TransportView map on the stop.
 */
package app.transport

import android.view.View
import app.binding.ListHeaderBinding
import app.clicks.NearbyStopDialog
import app.clicks.RouteClickListener
import app.map.holder.UiDispatcher
import app.nearby.NearbyRouteAdapter
import app.transport.model.TaxiStop
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONArray

class NearbyRouteController {

    lateinit var mainLayout: ListHeaderBinding
    lateinit var activity: MainActivity
    lateinit var nearbyRouteAdapter: NearbyRouteAdapter
    lateinit var scrollListener: androidx.recyclerview.widget.RebindScrollListener
    var initialized = false

    lateinit var nearbyStopView: NearbyStopDialog

    lateinit var cache: HashMap<String, app.eta.EtaRequest>

    /**
     * This is optional. When set, its payload must be a TransportView, since showNearbyRoute casts
     * it to centre that view's map.
     */
    var mapController: UiDispatcher? = null

    /** Set when arrival times are off for this list; the adapter then asks for none. */
    var isEtaDisabled = false

    /** The list's adapter is made when the content view is first built. */
    fun isAdapterInitialized() = ::nearbyRouteAdapter.isInitialized

    /**
     * The header shows the loading text when a network is available and the no-connection remark
     * otherwise, then gets the shared text style applied.
     */
    fun showNearbyStatus() {
        mainLayout.headerText.text = if (UiHelper.isNetworkAvailable())
            activity.getString(R.string.general_loading)
        else
            activity.getString(R.string.remark_display_no_connection)
        UiHelper.applyTextStyleDefaults(
            mainLayout.headerText,
            R.dimen.font_size_little_large,
            6,
            activity = activity
        )
    }

    companion object {
        // -----------------------------
        // show nearby route
        // -----------------------------
        fun showNearbyRoute(controller: NearbyRouteController, route: TaxiStop) {

            controller.activity.nearbyStopDialog = controller.nearbyStopView
            val stops = controller.nearbyStopView.stops
            stops.clear()
            // Only these route ids have their stop list filled from UiHelper.getRoutesByStop2. For
            // every other id the list stays empty after the clear.
            if (route.id == 1 ||
                route.id == 2 ||
                route.id == 5 ||
                route.id == 8 ||
                route.id == 11
            ) {
                UiHelper.logDebug("CLICK ON MARKER TYPE ROUTE ADD DATA " + route.id)
                stops.addAll(
                    UiHelper.getRoutesByStop2(
                        route.minutesC.toString(),
                        route.id.toString(),
                        route.stopName,
                        route.lat.toDouble(),
                        route.lng.toDouble(),
                        route.stopSec.toDouble(),
                        -999,
                        false, true
                    )
                )
            }


            controller.nearbyStopView.setupRouteAdapter("")

            controller.nearbyStopView.buildDialogView(
                route.lat.toDouble(),
                route.lng.toDouble(),
                route.stopName,
                route.id.toString(),
                route.id.toString(),
                route.minutesC.toString(),
                ""
            )

            // The arrival-time view starts hidden and becomes visible only below, when minutesC
            // matches an entry of the MTR_STOP array or the id is 7.
            controller.nearbyStopView.nearbyStopEtaTimeView.visibility = View.GONE

            controller.nearbyStopView.routeAdapter.notifyDataSetChanged()

            if (Main.etaTransportMap["MTR_STOP"] != null && (Main.etaTransportMap["MTR_STOP"] as JSONArray).length() > 0) {
                for (j in 0 until (Main.etaTransportMap["MTR_STOP"] as JSONArray).length()) {
                    // The id 7 test sits inside the loop, so id 7 shows the view only when
                    // MTR_STOP exists and is non-empty. The stored value must be a JSONArray, or
                    // the cast throws.
                    if (route.minutesC.toString() == (Main.etaTransportMap["MTR_STOP"] as JSONArray).getString(
                            j
                        )
                        || route.id == 7
                    ) {
                        controller.nearbyStopView.nearbyStopEtaTimeView.visibility = View.VISIBLE
                    }
                }
            }
            // Ids 3 and 9 get a RouteClickListener in mode 0, and id 7 gets one in mode 1. Other
            // ids leave the view's click listener untouched.
            when (route.id) {
                3, 9 -> {
                    controller.nearbyStopView.nearbyStopEtaTimeView.setOnClickListener(
                        RouteClickListener(
                            controller.nearbyStopView,
                            route,
                            0
                        )
                    )
                }
                7 -> {
                    controller.nearbyStopView.nearbyStopEtaTimeView.setOnClickListener(
                        RouteClickListener(
                            controller.nearbyStopView,
                            route,
                            1
                        )
                    )
                }
                8 -> {
                    val deleteList: MutableList<Int> = ArrayList(10)
                    for (i in 0 until stops.size) {
                        // For id 8, any stop that differs from the chosen route in minutesA,
                        // minutesB or minutesD is marked for removal.
                        if (stops[i].minutesA != route.minutesA
                            || stops[i].minutesB != route.minutesB
                            || stops[i].minutesD != route.minutesD
                        ) {
                            deleteList.add(i)
                        }
                    }
                    // Removing from the highest index down keeps the lower indices valid. With
                    // deleteList [1, 3], removing 3 and then 1 hits both targets, while removing 1
                    // first would shift the old index 3 to 2.
                    for (i in deleteList.indices.reversed()) {
                        stops.removeAt(deleteList[i])
                    }
                }
            }

            controller.activity.currentDialog = controller.nearbyStopView.dialog
            controller.activity.dialog.show()


            controller.mapController?.let { dispatcher ->
                (dispatcher.payload as TransportView).map.centerMapAtZoom(route.lat.toDouble(), route.lng.toDouble(), 20)
            }
        }

    }
}
