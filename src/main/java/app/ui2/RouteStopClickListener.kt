/*
 * Handles taps on RouteDetailAdapter stop rows. The mode is chosen only by constructor argument
 * order. Mode 0 packs the stop's fields into a JSONObject and opens the activity's location action
 * sheet with a menu picked from the company code. Any other mode looks up an id and name for the
 * position and starts BramerelMapActivity with them. Both paths read parent.data or the helper at
 * tap time, not when the listener is created.
 */
package app.ui2

import android.content.Intent
import android.view.View
import com.galbefen.Main
import com.galbefen.activity.BramerelMapActivity
import app.util2.UiHelper
import org.json.JSONObject

// Mode 0 shows the action menu of a route stop, mode 1 opens the indoor map of a stop
class RouteStopClickListener : View.OnClickListener {
    @JvmField
    val parent: RouteDetailAdapter
    @JvmField
    val position: Int
    @JvmField
    val mode: Int

    /**
     * Taking (position, parent) in this order gives mode 1. Swapping the arguments silently
     * selects the other constructor and mode 0.
     */
    constructor(position: Int, parent: RouteDetailAdapter) {
        mode = 1
        this.parent = parent
        this.position = position
    }

    /**
     * Taking (parent, position) in this order gives mode 0, the action menu.
     */
    constructor(parent: RouteDetailAdapter, position: Int) {
        mode = 0
        this.parent = parent
        this.position = position
    }

    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                // The stop name has "<br>" replaced by a space. ROUTE_ID holds sortKey,
                // FROM_STOP_ID holds routeSeq and FROM_STOP_SEQ holds direction, exactly as read
                // here.
                val jobj = JSONObject()
                jobj.put("TYPE", "ROUTE_STOP")
                jobj.put("STOP_NAME", parent.data[position].stopName.replace("<br>", " "))
                jobj.put("COMPANY_CODE", parent.data[position].companyCode)
                jobj.put("ROUTE_ID", parent.data[position].sortKey)
                jobj.put("ROUTE_NAME", parent.data[position].routeName)
                jobj.put("ROUTE_SEQ", parent.data[position].stopSeq)
                jobj.put("SPECIAL_TYPE", parent.data[position].specialType)
                jobj.put("ROUTE_TYPE", parent.data[position].routeType)
                jobj.put("FROM_STOP_ID", parent.data[position].routeSeq)
                jobj.put("FROM_STOP_SEQ", parent.data[position].direction)
                jobj.put("LAT", parent.data[position].latitude)
                jobj.put("LON", parent.data[position].longitude)
                jobj.put("LANG", Main.languageCode)
                val checkRoute = parent.data[position].sortKey.toString()
                val checkGmb = parent.activity.hasEtaRoute("GMB", checkRoute)
                val checkFerry = parent.activity.hasEtaRoute("FERRY", checkRoute)
                if (checkGmb) {
                    "ETA TRANSPORT MAP GMB CONTAINS"
                } else {
                    "ETA TRANSPORT MAP GMB NOT CONTAINS"
                }
                if (checkFerry) {
                    "ETA TRANSPORT MAP FERRY CONTAINS"
                } else {
                    "ETA TRANSPORT MAP FERRY NOT CONTAINS"
                }
                UiHelper.logDebug("company Code = " + parent.data[position].companyCode)
                // The check is an exact match for "GMB" but a substring match for the other codes.
                // If the code matches none of them, only street view is offered; "KMB+CTB" passes
                // because it contains KMB. A matching stop gets the home-bookmark option only
                // while fewer than 5 ROUTE_STOP home bookmarks exist and its remark is neither
                // empty nor "-".
                val bookmarkList = if (parent.data[position].companyCode != "GMB" && parent.data[position].companyCode.indexOf("CTB") < 0 && parent.data[position].companyCode.indexOf("NWFB") < 0 && parent.data[position].companyCode.indexOf("KMB") < 0 && parent.data[position].companyCode.indexOf("TRAM") < 0 && parent.data[position].companyCode.indexOf("LRTFeeder") < 0 && parent.data[position].companyCode.indexOf("FERRY") < 0 && parent.data[position].companyCode.indexOf("WTX") < 0) {
                    arrayListOf("STREET_VIEW")
                } else if (UiHelper.countHomeBookmarks("ROUTE_STOP") < 5 && parent.data[position].remark.isNotEmpty() && parent.data[position].remark != "-") {
                    arrayListOf("BOOKMARK", "BOOKMARK_HOME", "STREET_VIEW")
                } else {
                    arrayListOf("BOOKMARK", "STREET_VIEW")
                }
                // The sheet is shown with the source tag "RouteDetailAdapter", the chosen options
                // and the stop JSON.
                parent.activity.locationActionSheet().show("RouteDetailAdapter", bookmarkList, jobj)
            }
            else -> {
                // The pair's first value is the id and its second value is the name. The row
                // position is passed straight through. The recorded action uses loadPtiId applied
                // to that id, while the intent carries the raw id.
                val pti_info = UiHelper.getPtiMidAndName(position)
                val intent = Intent(parent.activity, BramerelMapActivity::class.java)
                UiHelper.recordAction("OPEN_PTI&openFrom=PT_STOP_LIST&PTI_ID=" + UiHelper.loadPtiId(pti_info.first))
                intent.putExtra("id", pti_info.first)
                intent.putExtra("name", pti_info.second)
                // backToHome is always true for maps opened from the stop list.
                intent.putExtra("backToHome", true)
                parent.activity.startActivity(intent)
            }
        }
    }

}
