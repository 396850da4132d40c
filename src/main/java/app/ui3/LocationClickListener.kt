/*
 * Handles a tap on a location row from one of two quick-search dialogs; the constructor used sets
 * kind, which fixes how owner and extra are cast in onClick, so each constructor must stay paired
 * with its branch. The tapped coordinates and name go into the owning activity's origin fields for
 * target "S" or its destination-side fields for "E", a view is refreshed and the dialog dismissed.
 * From a kind-0 dialog not opened on routeSearchView, the tap instead opens a LongPressDialog
 * carrying the location as JSON.
 */
package app.ui3

import android.view.View
import app.util2.UiHelper
import com.galbefen.R
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class LocationClickListener : View.OnClickListener {

    /**
     * Selects the branch of onClick: 0 pairs with NewQuickSearchDialog and a Ref.ObjectRef, 1 with
     * QuickSearchDialog and a String.
     */
    val kind: Int
    val owner: Any
    val lat: Double
    val lon: Double
    val fromView: String
    /**
     * Holds the location name, as a Ref.ObjectRef whose element is read at click time for kind 0,
     * or as a plain String for kind 1.
     */
    val extra: Any
    constructor(owner: QuickSearchDialog, lat: Double, lon: Double, fromView: String, extra: String) {
        this.kind = 1
        this.owner = owner
        this.lat = lat
        this.lon = lon
        this.fromView = fromView
        this.extra = extra
    }

    /**
     * Parameter order differs from the other constructor (fromView comes first), which is what
     * tells the two overloads apart at call sites.
     */
    constructor(fromView: String, owner: NewQuickSearchDialog, lat: Double, lon: Double, extra: Ref.ObjectRef<*>) {
        this.kind = 0
        this.fromView = fromView
        this.owner = owner
        this.lat = lat
        this.lon = lon
        this.extra = extra
    }

    override fun onClick(v2: View?) {
        when (this.kind) {
            0 -> {
                val newQuickSearchDialog = this.owner as NewQuickSearchDialog
                // The element is read on each click, so the name held by the ref at tap time is
                // used; a non-String element makes the later cast throw ClassCastException.
                val objectRef = this.extra as Ref.ObjectRef<*>
                val activity = newQuickSearchDialog.activity
                // Only a dialog opened from routeSearchView fills a route endpoint; any other
                // fromView ends in the action dialog.
                if (this.fromView == "routeSearchView") {
                    // A target other than "S" or "E" changes nothing and leaves the dialog open.
                    if (activity.routeSearchTarget == "S") {
                        activity.originLat = this.lat
                        activity.originLon = this.lon
                        activity.updateOriginName(objectRef.element as String)
                        // Each endpoint branch sets coordinates and name, clears two string fields
                        // to "", then switches currentViewName to homeView and shows it before
                        // dismissing.
                        activity.nearbyOnStreetEnable = ""
                        activity.nearbyParkingSpaceEnable = ""
                        activity.currentViewName = "homeView"
                        activity.showHome()
                        newQuickSearchDialog.dismissDialog()
                    } else if (activity.routeSearchTarget == "E") {
                        activity.nonNearbyOnStreetEnable = this.lat
                        activity.nonNearbyOnStreetSpaceEnable = this.lon
                        activity.updateDestinationName(objectRef.element as String)
                        activity.nonNearbyOnStreetVanEnable = ""
                        activity.nonNearbyOnStreetBusEnable = ""
                        activity.currentViewName = "homeView"
                        activity.showHome()
                        newQuickSearchDialog.dismissDialog()
                    }
                } else {
                    // The payload carries LAT, LON, LOC_NAME and TYPE "QUICK_SEARCH"; it is
                    // offered with five action keys, and fromView is passed on too.
                    val longPressDialog = LongPressDialog(activity)
                    val `object` = JSONObject()
                    `object`.put("LAT", this.lat)
                    `object`.put("LON", this.lon)
                    `object`.put("LOC_NAME", objectRef.element)
                    `object`.put("TYPE", "QUICK_SEARCH")
                    val arrayList = arrayListOf(
                        "ROUTE_SEARCH", "SET_ORIGIN", "BOOKMARK", "STREET_VIEW", "MAP_LOC"
                    )
                    UiHelper.logDebug("recordAction [quick_search_current_Location_label] fromView: " + this.fromView)
                    longPressDialog.showDialog(this.fromView, arrayList, `object`)
                }
            }

            else -> {
                val quickSearchDialog = this.owner as QuickSearchDialog
                val string2 = this.extra as String
                val mainActivity = quickSearchDialog.activity
                // searchMode picks origin ("S") or destination ("E"); any other value leaves the
                // activity untouched and the dialog open.
                if (quickSearchDialog.searchMode == "S") {
                    mainActivity.originLat = this.lat
                    mainActivity.originLon = this.lon
                    mainActivity.nearbyParkingSpaceEnable = ""
                    // For "MTR" the transport_type_3_stop string is appended to the name and the
                    // field becomes "pts-mtrexit"; otherwise the bare name is used and the field
                    // cleared to "".
                    if (this.fromView == "MTR") {
                        mainActivity.updateOriginName(string2 + mainActivity.getString(R.string.transport_type_3_stop))
                        mainActivity.nearbyOnStreetEnable = "pts-mtrexit"
                    } else {
                        mainActivity.updateOriginName(string2)
                        mainActivity.nearbyOnStreetEnable = ""
                    }
                    // The route-search view is refreshed with the new endpoint before the dialog
                    // closes; the "E" branch repeats this order.
                    mainActivity.routeSearchView().refresh()
                    quickSearchDialog.dismiss()
                } else if (quickSearchDialog.searchMode == "E") {
                    mainActivity.nonNearbyOnStreetEnable = this.lat
                    mainActivity.nonNearbyOnStreetSpaceEnable = this.lon
                    mainActivity.nonNearbyOnStreetBusEnable = ""
                    if (this.fromView == "MTR") {
                        mainActivity.updateDestinationName(string2 + mainActivity.getString(R.string.transport_type_3_stop))
                        mainActivity.nonNearbyOnStreetVanEnable = "pts-mtrexit"
                    } else {
                        mainActivity.updateDestinationName(string2)
                        mainActivity.nonNearbyOnStreetVanEnable = ""
                    }
                    mainActivity.routeSearchView().refresh()
                    quickSearchDialog.dismiss()
                }
            }
        }
    }
}
