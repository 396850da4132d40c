/*
 * Handles a chosen quick search result, with kind fixing how the single argument is read: a route
 * stop, a rail station, a place entry, a string for the search field, or a general result. If the
 * dialog was opened from routeSearchView, a result fills the activity's start or end point
 * according to routeSearchTarget, reruns the route search and closes the dialog. Otherwise it
 * opens a LongPressDialog listing actions for the result. For kinds 0, 1 and the default kind,
 * that popup is guarded by the shared Main.quickSearchClickLock. The same three kinds also save
 * the typed keyword to history and record the action.
 */
package app.ui3

import android.os.Handler
import android.os.Looper
import com.galbefen.Main
import com.galbefen.MainActivity
import app.model2.RouteStop
import app.model2.StationStop
import app.model2.StopEta
import app.util2.UiHelper
import java.net.URLEncoder

/**
 * Extends the Kotlin Lambda base with arity 1 and implements Function1, so an instance can be
 * passed wherever a one-argument callback is expected. The argument's type is fixed only by the
 * cast in each branch, and an argument of the wrong type throws ClassCastException.
 */
class SearchResultHandler(
    val owner: NewQuickSearchDialog,
    val kind: Int,
) : kotlin.jvm.internal.Lambda<Unit>(1), Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val parkingInfo = p1 as RouteStop
                val parkingName = parkingInfo.name
                var mode = ""
                val input = owner.lastSearchText
                // The stop name is URL-encoded here for the recorded action string; UTF-8 is named
                // explicitly.
                val loc = URLEncoder.encode(parkingName, "utf-8")
                // A routeType of "1" gives BUS and "2" gives GMB. Any other value leaves mode
                // empty, so the recorded rtype is blank.
                if (parkingInfo.routeType == "1") {
                    mode = "BUS"
                } else if (parkingInfo.routeType == "2") {
                    mode = "GMB"
                }

                if (owner.lastFromView == "routeSearchView") {
                    val a = owner.activity
                    // Only "S" and "E" are handled. Any other target leaves the activity untouched
                    // and the dialog open, though history is still saved below.
                    if (a.routeSearchTarget == "S") {
                        a.startLatitude = parkingInfo.latitude
                        a.startLongitude = parkingInfo.longitude
                        a.updateStartName(parkingInfo.name)
                        a.nearbyOnStreetEnable = ""
                        a.nearbyParkingSpaceEnable = ""
                        a.routeSearchView().previousView = "homeView"
                        a.routeSearchView().search(a.routeSearchView().currentMenu)
                        owner.dismissDialog()
                    } else if (a.routeSearchTarget == "E") {
                        // For the end point, the coordinates go into nonNearbyOnStreetEnable and
                        // nonNearbyOnStreetSpaceEnable, matching startLatitude and startLongitude
                        // in the start branch.
                        a.nonNearbyOnStreetEnable = parkingInfo.latitude
                        a.nonNearbyOnStreetSpaceEnable = parkingInfo.longitude
                        a.updateEndName(parkingInfo.name)
                        a.nonNearbyOnStreetVanEnable = ""
                        a.nonNearbyOnStreetBusEnable = ""
                        a.routeSearchView().previousView = "homeView"
                        a.routeSearchView().search(a.routeSearchView().currentMenu)
                        owner.dismissDialog()
                    }
                } else if (Main.quickSearchClickLock) {
                    Main.quickSearchClickLock = false
                } else {
                    // Once set, the lock is released by the delayed task below or by the next tap,
                    // whichever comes first.
                    Main.quickSearchClickLock = true

                    // The JSON carries the stop's location, name, stop id and route type, with
                    // TYPE marking the source as QUICK_SEARCH. It is handed to the popup together
                    // with the option names and the view the search came from.
                    val jsonInput = org.json.JSONObject()
                    jsonInput.put("LAT", parkingInfo.latitude)
                    jsonInput.put("LON", parkingInfo.longitude)
                    jsonInput.put("LOC_NAME", parkingName)
                    jsonInput.put("STOP_ID", parkingInfo.stopId)
                    jsonInput.put("ROUTE_TYPE", parkingInfo.routeType)
                    jsonInput.put("TYPE", "QUICK_SEARCH")
                    val dialog = LongPressDialog(owner.activity)
                    val optionList = ArrayList<String>()
                    optionList.add("ROUTE_SEARCH")
                    optionList.add("SET_ORIGIN")
                    optionList.add("BOOKMARK")
                    optionList.add("STREET_VIEW")
                    optionList.add("MAP_LOC")
                    // Both the search text and the stop name are URL-encoded because they are
                    // joined into a query-style string.
                    UiHelper.recordAction("QUICK_SEARCH_POPUP_BUS&input=${URLEncoder.encode(input, "utf-8")}&loc=$loc&rtype=$mode")
                    UiHelper.logDebug(
                        "recordAction [" +
                                "busSearchDataItemClicked-longPressDialogIsShowing" +
                                "] " +
                                "input: $input | loc: $parkingName - $loc | " +
                                "rtype: $mode"
                    )
                    dialog.showDialog(owner.lastFromView, optionList, jsonInput)
                    // release the click lock after a second
                    Handler(Looper.getMainLooper()).postDelayed({
                        Main.quickSearchClickLock = false
                    }, 1000L)
                }

                // This runs after every path above, including the route search and lock paths, so
                // the keyword is saved even when no popup opens. The !! operators throw if
                // dataHelper or etDatabase is null.
                Main.dataHelper!!.insertKeywordHistory(0, owner.poiDialogSearchField.text.toString(), Main.etDatabase!!)
            }

            1 -> {
                val mtrLrtInfo = p1 as StationStop
                val input = owner.lastSearchText
                // Kind 1 expects a StationStop, whose station name is encoded for the record
                // string.
                val loc = URLEncoder.encode(mtrLrtInfo.station, "utf-8")
                if (owner.lastFromView == "routeSearchView") {
                    val a = owner.activity
                    if (a.routeSearchTarget == "S") {
                        a.startLatitude = mtrLrtInfo.latitude
                        a.startLongitude = mtrLrtInfo.longitude
                        a.updateStartName(mtrLrtInfo.station)
                        // Unlike kind 0, the rail branches set this flag (or
                        // nonNearbyOnStreetVanEnable for the end point) to "pts-mtrexit" and store
                        // the stop id as origin or destination. They also reapply routeOptions
                        // through MainActivity.applyRouteOptions before searching.
                        a.nearbyOnStreetEnable = "pts-mtrexit"
                        a.updateOriginId(mtrLrtInfo.stopId)
                        MainActivity.applyRouteOptions(a, a.routeSearchView().routeOptions())
                        a.routeSearchView().previousView = "homeView"
                        a.routeSearchView().search(a.routeSearchView().currentMenu)
                        owner.dismissDialog()
                    } else if (a.routeSearchTarget == "E") {
                        a.nonNearbyOnStreetEnable = mtrLrtInfo.latitude
                        a.nonNearbyOnStreetSpaceEnable = mtrLrtInfo.longitude
                        a.updateEndName(mtrLrtInfo.station)
                        a.nonNearbyOnStreetVanEnable = "pts-mtrexit"
                        a.updateDestId(mtrLrtInfo.stopId)
                        MainActivity.applyRouteOptions(a, a.routeSearchView().routeOptions())
                        a.routeSearchView().previousView = "homeView"
                        a.routeSearchView().search(a.routeSearchView().currentMenu)
                        owner.dismissDialog()
                    }
                } else if (Main.quickSearchClickLock) {
                    Main.quickSearchClickLock = false
                } else {
                    Main.quickSearchClickLock = true

                    val jsonInput = org.json.JSONObject()
                    jsonInput.put("LAT", mtrLrtInfo.latitude)
                    jsonInput.put("LON", mtrLrtInfo.longitude)
                    jsonInput.put("LOC_NAME", mtrLrtInfo.station)
                    // An empty lineCode marks the station as LRT, and any non-empty code gives
                    // MTR. The result feeds both COMPANY_CODE and the ETA check below.
                    val companyCode = if (mtrLrtInfo.lineCode == "") {
                        "LRT"
                    } else {
                        "MTR"
                    }
                    jsonInput.put("COMPANY_CODE", companyCode)
                    jsonInput.put("STOP_ID", mtrLrtInfo.stopId)
                    jsonInput.put("LINE_CODE", mtrLrtInfo.lineCode)
                    jsonInput.put("TYPE", "QUICK_SEARCH")

                    // check if should put eta options
                    val optionList: ArrayList<String>
                    // ETA is added as a sixth option only for MTR stations that the activity
                    // reports as having ETA under "MTR_STOP". LRT stations never get it here.
                    if (companyCode == "MTR" && owner.activity.hasEta("MTR_STOP", mtrLrtInfo.stopId)) {
                        optionList = arrayListOf(
                            "ROUTE_SEARCH",
                            "SET_ORIGIN",
                            "BOOKMARK",
                            "STREET_VIEW",
                            "MAP_LOC",
                            "ETA"
                        )
                    } else {
                        optionList = arrayListOf(
                            "ROUTE_SEARCH",
                            "SET_ORIGIN",
                            "BOOKMARK",
                            "STREET_VIEW",
                            "MAP_LOC"
                        )
                    }
                    UiHelper.recordAction("QUICK_SEARCH_POPUP_RAIL&input=$input&loc=$loc&type=$companyCode")
                    UiHelper.logDebug(
                        "recordAction [" +
                                "mtrLrtSearchDataItemClicked-longPressDialogIsShowing" +
                                "] " +
                                "input: $input | loc: ${mtrLrtInfo.station}-$loc | rtpye = $companyCode"
                    )
                    LongPressDialog(owner.activity).showDialog(
                        owner.lastFromView,
                        optionList,
                        jsonInput
                    )
                    Handler(Looper.getMainLooper()).postDelayed({
                        Main.quickSearchClickLock = false
                    }, 1000L)
                }
                // As in kind 0, history is saved on every path through this branch.
                Main.dataHelper!!.insertKeywordHistory(0, owner.poiDialogSearchField.text.toString(), Main.etDatabase!!)
            }

            2 -> {
                // Kind 2 expects a StopEta. Unlike the other result kinds, it uses no click lock,
                // records no action and saves no keyword history.
                val poiInfo = p1 as StopEta
                val a = owner.activity
                val dialog = LongPressDialog(a)
                val jsonInput = org.json.JSONObject()
                jsonInput.put("LAT", poiInfo.lat)
                jsonInput.put("LON", poiInfo.lng)
                jsonInput.put("LOC_NAME", poiInfo.label)
                jsonInput.put("TYPE", "QUICK_SEARCH")

                // A display name is derived from the label and coordinates. Putting LOC_NAME again
                // overwrites the label stored above, so both the popup and the route fields use
                // newName.
                val newName = UiHelper.getRouteDisplayName(
                    a, poiInfo.label, poiInfo.lat, poiInfo.lng
                )
                jsonInput.put("LOC_NAME", newName)

                // This kind offers no BOOKMARK option.
                val optionList = arrayListOf(
                    "ROUTE_SEARCH",
                    "SET_ORIGIN",
                    "STREET_VIEW",
                    "MAP_LOC"
                )
                if (owner.lastFromView == "routeSearchView") {
                    if (a.routeSearchTarget == "S") {
                        a.startLatitude = poiInfo.lat
                        a.startLongitude = poiInfo.lng
                        a.updateStartName(newName)
                        a.nearbyOnStreetEnable = ""
                        a.nearbyParkingSpaceEnable = ""
                        a.routeSearchView().previousView = "homeView"
                        a.routeSearchView().search(a.routeSearchView().currentMenu)
                        owner.dismissDialog()
                    } else if (a.routeSearchTarget == "E") {
                        a.nonNearbyOnStreetEnable = poiInfo.lat
                        a.nonNearbyOnStreetSpaceEnable = poiInfo.lng
                        a.updateEndName(newName)
                        a.nonNearbyOnStreetVanEnable = ""
                        a.nonNearbyOnStreetBusEnable = ""
                        a.routeSearchView().previousView = "homeView"
                        a.routeSearchView().search(a.routeSearchView().currentMenu)
                        owner.dismissDialog()
                    }
                } else {
                    // The popup is built before the branch but is shown only outside route search.
                    dialog.showDialog(owner.lastFromView, optionList, jsonInput)
                }
            }

            3 -> {
                val a = owner.activity
                // Kind 3 takes a plain string and copies it into the search field only when
                // checkConnection reports a connection; otherwise the tap is ignored.
                val s = p1 as String
                if (UiHelper.checkConnection(a)) {
                    owner.poiDialogSearchField.setText(s)
                }
            }

            else -> {
                // The default kind expects a StopEta that also carries fareText and stopId. During
                // route search these go to updateOriginFt and updateOriginId, or to their Dest
                // versions. Otherwise they go into the ft and id keys of the popup JSON.
                val searchResultInfo = p1 as StopEta
                val isRouteSearch = owner.lastFromView == "routeSearchView"
                val a = owner.activity
                if (isRouteSearch) {
                    if (a.routeSearchTarget == "S") {
                        a.startLatitude = searchResultInfo.lat
                        a.startLongitude = searchResultInfo.lng
                        a.updateStartName(searchResultInfo.label)
                        a.updateOriginFt(searchResultInfo.fareText)
                        a.updateOriginId(searchResultInfo.stopId)
                        MainActivity.applyRouteOptions(a, a.routeSearchView().routeOptions())
                        a.routeSearchView().previousView = "homeView"
                        a.routeSearchView().search(a.routeSearchView().currentMenu)
                        owner.dismissDialog()
                    } else if (a.routeSearchTarget == "E") {
                        a.nonNearbyOnStreetEnable = searchResultInfo.lat
                        a.nonNearbyOnStreetSpaceEnable = searchResultInfo.lng
                        a.updateEndName(searchResultInfo.label)
                        a.updateDestFt(searchResultInfo.fareText)
                        a.updateDestId(searchResultInfo.stopId)
                        MainActivity.applyRouteOptions(a, a.routeSearchView().routeOptions())
                        a.routeSearchView().previousView = "homeView"
                        a.routeSearchView().search(a.routeSearchView().currentMenu)
                        owner.dismissDialog()
                    }
                } else if (Main.quickSearchClickLock) {
                    Main.quickSearchClickLock = false
                } else {
                    Main.quickSearchClickLock = true

                    val jsonInput = org.json.JSONObject()
                    jsonInput.put("LAT", searchResultInfo.lat)
                    jsonInput.put("LON", searchResultInfo.lng)
                    jsonInput.put("LOC_NAME", searchResultInfo.label)
                    jsonInput.put("TYPE", "QUICK_SEARCH")
                    jsonInput.put("ft", searchResultInfo.fareText)
                    jsonInput.put("id", searchResultInfo.stopId)
                    val optionList = arrayListOf(
                        "ROUTE_SEARCH",
                        "SET_ORIGIN",
                        "BOOKMARK",
                        "STREET_VIEW",
                        "MAP_LOC"
                    )
                    LongPressDialog(owner.activity).showDialog(
                        owner.lastFromView,
                        optionList,
                        jsonInput
                    )
                    Handler(Looper.getMainLooper()).postDelayed({
                        Main.quickSearchClickLock = false
                    }, 1000L)

                }
                // History and the action record are both written after every path, so a route
                // search selection or a swallowed tap is still saved and recorded.
                Main.dataHelper!!.insertKeywordHistory(0, owner.poiDialogSearchField.text.toString(), Main.etDatabase!!)
                val loc = URLEncoder.encode(searchResultInfo.label.toString(), "utf-8")
                // Both the search text and the label are URL-encoded; the label goes through
                // toString first.
                UiHelper.recordAction("QUICK_SEARCH_POPUP_LOC&input=${URLEncoder.encode(owner.lastSearchText, "utf-8")}&loc=$loc")
                UiHelper.logDebug(
                    "recordAction [" +
                            "searchDataItemClicked-longPressDialogIsShowing-oldKeyWord" +
                            "] " +
                            "input: ${owner.lastSearchText} loc: ${searchResultInfo.label} | $loc"
                )
            }
        }
    }
}
