/*
 * Parses a status JSON string into the owner's status maps and then draws remarks or rebuilds stop
 * lists, with the branch picked by the route type given at construction. Type 0 merges LRT
 * statuses into lrtStatusMap keyed by STOP_ID. It then adds a remark view for each LRT stop on the
 * first three legs. Any other type fills mtrLineStatusMap by line code and mtrStopStatusMap by
 * stop id. Which branch calls buildStopLists depends on the owner's mtrLegIndex and lrtLegIndex.
 */
package app.routesearch

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONException

class RouteStatusParser(private val owner: RouteSearchP2PDetailPresenter, private val routeType: Int) : (Any?) -> Unit {
    override fun invoke(it: Any?) {
        when (routeType) {
            0 -> {
                // A non-String result throws ClassCastException, which the JSONException handler
                // below does not catch.
                val result = it as String
                try {
                    val s = result.trim()
                    UiHelper.logDebug("LRT STATUS ROUTE DETAIL RESULT>>>> $s")
                    // Empty or non-array input skips merging but still falls through to remark
                    // drawing and the stop-list check.
                    if (s.isNotEmpty() && s.startsWith("[")) {
                        val mtrArray = JSONArray(s)
                        for (i in 0 until mtrArray.length()) {
                            val routeObj = mtrArray.getJSONObject(i)
                            val lineCode = routeObj.getString("MTR_LINECODE")
                            val stopId = routeObj.getString("STOP_ID")
                            // MTR_LINE holds a JSON array encoded as a string, so it is parsed a
                            // second time here.
                            val lineObj = JSONArray(routeObj.getString("MTR_LINE"))
                            // A map entry is created only when there are line items, so the inner
                            // loop below never dereferences a missing key.
                            if (lineObj.length() > 0 && !owner.lrtStatusMap.containsKey(stopId)) {
                                owner.lrtStatusMap.put(stopId, JSONArray())
                                UiHelper.logDebug("LRT STATUS ROUTE LINE >>>> $stopId||ADD HASHMAP")
                            }
                            var isDuplicate: Boolean
                            for (k in 0 until lineObj.length()) {
                                val lineObjItem = lineObj.getJSONObject(k)
                                val desc = lineObjItem.getString("DESC")
                                val url = lineObjItem.getString("URL")
                                UiHelper.logDebug("LRT STATUS ROUTE LINE >>>> $stopId||$desc||$url")
                                isDuplicate = false
                                // An item is kept only if no stored item has the same DESC and URL
                                // pair, so repeated responses do not add copies.
                                for (l in 0 until owner.lrtStatusMap[stopId]!!.length()) {
                                    val array = owner.lrtStatusMap[stopId]!!.getJSONObject(l)
                                    if (array.getString("DESC") == desc && array.getString("URL") == url) {
                                        isDuplicate = true
                                        break
                                    }
                                }
                                if (!isDuplicate) {
                                    owner.lrtStatusMap[stopId]!!.put(lineObjItem)
                                }
                            }
                        }
                    }
                    // Runs over every leg, but legs past the third leave targetView null, and
                    // addView is skipped through the safe call.
                    for (e in 0 until owner.routeArray.length()) {
                        val stopArray = owner.routeArray.getJSONObject(e).getJSONArray("STOPS")
                        // Only the first three legs have a remarks view
                        var targetView: ViewGroup? = null
                        when (e) {
                            0 -> targetView = owner.mainLayout.expandViewLinearView.findViewById<View>(R.id.route_search_p2p_detail_info_leg1_remarks_view) as LinearLayout
                            1 -> targetView = owner.mainLayout.expandViewLinearView.findViewById<View>(R.id.route_search_p2p_detail_info_leg2_remarks_view) as LinearLayout
                            2 -> targetView = owner.mainLayout.expandViewLinearView.findViewById<View>(R.id.route_search_p2p_detail_info_leg3_remarks_view) as LinearLayout
                        }
                        for (f in 0 until stopArray.length()) {
                            val stopId = stopArray.getJSONObject(f).getInt("STOP_ID")
                            // LRT stop statuses are keyed by the negated stop id
                            if (owner.companyList[e] == "LRT" && owner.lrtStatusMap["-$stopId"] != null) {
                                val array = owner.lrtStatusMap["-$stopId"]
                                // Only the first stored status for the stop becomes a remark, even
                                // if several were merged.
                                val `object` = array!!.getJSONObject(0)
                                val color = `object`.getString("COLOR")
                                val desc = `object`.getString("DESC")
                                val url = `object`.getString("URL")
                                val remarkTextView = owner.createRemarkView(desc, color, url)
                                targetView?.addView(remarkTextView)
                            }
                        }
                    }
                    // Rebuilds only when an LRT leg exists and mtrLegIndex is -1 or non-negative.
                    // With both legs present, this branch, not the MTR one, triggers the rebuild.
                    if (owner.mtrLegIndex == -1 && owner.lrtLegIndex >= 0 || owner.mtrLegIndex >= 0 && owner.lrtLegIndex >= 0) {
                        owner.buildStopLists()
                    }
                } catch (e: JSONException) {
                    // A malformed field or nested array aborts the rest of the parse, so remarks
                    // and buildStopLists are skipped for this result.
                    Helpers.logJsonException("Exception = ", e)
                }
            }
            else -> {
                val result = it as String
                try {
                    val s = result.trim()
                    UiHelper.logDebug("MTR STATUS ROUTE DETAIL RESULT>>>> " + s)
                    if (s.isNotEmpty() && s.startsWith("[")) {
                        // lineDetail is local to this call and is shared across all entries, so a
                        // DESC already seen under one line code is skipped under another.
                        val lineDetail = arrayListOf("")
                        val mtrArray = JSONArray(s)
                        for (i in 0 until mtrArray.length()) {
                            val routeObj = mtrArray.getJSONObject(i)
                            val lineCode = routeObj.getString("MTR_LINECODE")
                            val stopId = routeObj.getString("STOP_ID")
                            val lineObj = JSONArray(routeObj.getString("MTR_LINE"))
                            // Line statuses are keyed by MTR_LINECODE, while stop statuses below
                            // are keyed by STOP_ID.
                            if (lineObj.length() > 0 && !owner.mtrLineStatusMap.containsKey(lineCode)) {
                                owner.mtrLineStatusMap.put(lineCode, JSONArray())
                                UiHelper.logDebug("MTR STATUS ROUTE LINE >>>> $stopId||ADD HASHMAP")
                            }
                            for (k in 0 until lineObj.length()) {
                                val lineObjItem = lineObj.getJSONObject(k)
                                val desc = lineObjItem.getString("DESC")
                                val url = lineObjItem.getString("URL")
                                UiHelper.logDebug("MTR STATUS ROUTE LINE >>>> $stopId||$desc||$url")
                                if (!lineDetail.contains(desc)) {
                                    lineDetail.add(desc)
                                    UiHelper.logDebug("MTR STATUS ROUTE LINE >>>> $desc ADD")
                                    var isDuplicate = false
                                    // Within a line code, items are further deduplicated on the
                                    // DESC and URL pair against what earlier results stored.
                                    for (l in 0 until owner.mtrLineStatusMap[lineCode]!!.length()) {
                                        val `object` = owner.mtrLineStatusMap[lineCode]!!.getJSONObject(l)
                                        if (`object`.getString("DESC") == desc && `object`.getString("URL") == url) {
                                            isDuplicate = true
                                            break
                                        }
                                    }
                                    if (!isDuplicate) {
                                        owner.mtrLineStatusMap[lineCode]!!.put(lineObjItem)
                                    }
                                } else {
                                    UiHelper.logDebug("MTR STATUS ROUTE LINE >>>> $desc DUPLICATE")
                                }
                            }
                            val mtrArray2 = JSONArray(routeObj.getString("MTR_STOP"))
                            // Each entry replaces the stop's array with a fresh one, so a later
                            // entry for the same STOP_ID overwrites the earlier stops.
                            owner.mtrStopStatusMap.put(stopId, JSONArray())
                            for (e in 0 until mtrArray2.length()) owner.mtrStopStatusMap[stopId]!!.put(mtrArray2.getJSONObject(e))
                        }
                    }
                    // Rebuilds only for a route with an MTR leg and no LRT leg; when an LRT leg
                    // exists, the type 0 branch handles the rebuild.
                    if (owner.mtrLegIndex >= 0 && owner.lrtLegIndex == -1) {
                        owner.buildStopLists()
                    }
                } catch (e: JSONException) {
                    Helpers.logJsonException("Exception = ", e)
                }
            }
        }
    }
}
