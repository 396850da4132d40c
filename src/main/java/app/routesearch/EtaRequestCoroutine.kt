/*
 * Prepares and dispatches ETA lookups for the legs of a point-to-point route detail. For each leg
 * it clears the leg's time, builds a request object from the leg's summary fields and its first
 * MTR stop, and then decides by company code, ETA flag and route filters whether to fetch. Legs
 * that are not fetched only refresh the content view. Fetched legs either reuse a cached request
 * from etaRequests or go out through ApiCaller with a RouteSearchHandler bound to the leg index.
 */
package app.routesearch

import com.galbefen.MainActivity

/**
 * Sends one ETA request per leg, from its summary in routesSummary. legInfoList must hold at least as many maps as
 * there are routes.
 */
fun app.routesearch.RouteSearchP2PDetailPresenter.runEtaRequests() {
    // With an empty routeArray nothing is cleared, sent or refreshed.
    if (this.routeArray.length() > 0) {
        app.text.SharedHelpers.logInt(this.routeArray.length(), "routes.length() >>> ")
        val bound = this.routeArray.length()
        for (index in 0 until bound) {
            // The cast requires each entry to be a mutable map; an index past legInfoList's size
            // throws.
            val leg = this.legInfoList[index] as MutableMap<String, Any>
            // The time is blanked before any response arrives, so a skipped or failed leg shows no
            // stale value.
            leg["Time"] = ""
            val routeObj = this.routesSummary.getJSONObject(index)
            app.util2.UiHelper.logDebug("routes leg " + index + " >>> " + routeObj)
            val stopData = org.json.JSONArray()
            val etaRequest = org.json.JSONObject()
            // Each helper call receives etaRequest as a target, and its return value is stored
            // under the key named in the surrounding put.
            etaRequest.put("ROUTE_SEQ", app.util2.Helpers.copyJsonField(routeObj, "route_id", etaRequest, "ROUTE_ID", "route_seq"))
            etaRequest.put("TO_STOP_SEQ", app.util2.Helpers.copyJsonField(routeObj, "from_stop_seq", etaRequest, "FR_STOP_SEQ", "to_stop_seq"))
            etaRequest.put("FR_STOP_ID", app.util2.Helpers.copyJsonField(routeObj, "comp_code", etaRequest, "COMPANY_CODE", "from_stop_id"))
            etaRequest.put("FR_MTR_STOP_ID", app.util2.Helpers.copyJsonField(routeObj, "to_stop_id", etaRequest, "TO_STOP_ID", "from_mtr_stop_id"))
            etaRequest.put("TO_MTR_STOP_ID", routeObj.getString("to_mtr_stop_id"))
            etaRequest.put("CALL_FROM", "P2P_DETAIL")
            val mtrStop = org.json.JSONObject()
            val stopList = routeObj.getJSONArray("mtr_stop_list")
            // An empty mtr_stop_list leaves MTR_STOP as an empty object rather than omitting it.
            if (stopList.length() > 0) {
                val firstStop = stopList.getJSONObject(0)
                mtrStop.put("StopId", firstStop.getInt("StopId"))
                mtrStop.put("LineId", firstStop.getInt("LineId"))
                mtrStop.put("LineSeq", firstStop.getInt("LineSeq"))
            }
            etaRequest.put("MTR_STOP", mtrStop)
            // The payload therefore always holds exactly this one request.
            stopData.put(0, etaRequest)
            val routeID = routeObj.getString("route_id")
            val companyCode = routeObj.getString("comp_code")
            val hasEta = routeObj.getString("has_eta")
            val routeName = routeObj.getString("route_name")
            val activity = this.activity
            // A leg that matches either filter is never fetched, whatever the rest of the decision
            // says.
            val routeMatched = MainActivity.matchesRouteFilter("routeId", routeID) || MainActivity.matchesRouteFilter("routeName", companyCode + "_" + routeName)
            val isFerry = companyCode == "FERRY" && activity.checkRouteSupport("FERRY", routeID)
            val isGmb = companyCode == "GMB" && activity.checkRouteSupport("GMB", routeID)
            val isPi = companyCode == "PI" && activity.checkRouteSupport("PI", routeID)
            val isRs = companyCode == "RS" && activity.checkRouteSupport("RS", routeID)
            if (companyCode == "MTR") {
                val fromStopName = routeObj.getString("from_stop_name")
                val toStopName = routeObj.getString("to_stop_name")
                app.util2.UiHelper.logDebug("p2p detail>>>>> MTR LEG[" + index + "]: " + toStopName + "|" + fromStopName)
                activity.checkRouteSupport("MTR_STOP", fromStopName)
            }
            // GMB fetches only when the route is supported. Any other company is skipped when it
            // contains none of CTB, NWFB or KMB, is not LRT, is not a supported FERRY, PI or RS
            // route, and has_eta is "noETA". For example, "NLB" with "noETA" is skipped, while
            // "NLB" with any other flag is fetched. The indexOf tests match substrings, so any
            // code containing "KMB" counts as KMB.
            val shouldFetchEta = when {
                companyCode == "GMB" && isGmb -> true
                companyCode.indexOf("CTB") < 0 && companyCode.indexOf("NWFB") < 0 &&
                    companyCode.indexOf("KMB") < 0 && companyCode != "LRT" &&
                    (companyCode != "FERRY" || !isFerry) && hasEta == "noETA" &&
                    (companyCode != "PI" || !isPi) && (companyCode != "RS" || !isRs) -> false
                else -> true
            } && !routeMatched

            if (stopData.length() <= 0 || !shouldFetchEta) {
                // A skipped leg still refreshes the view, passing the full route count and leg
                // list.
                routeSearchP2PContentView.updateLegEta(this.routeArray.length(), this.legInfoList)
                continue
            }

            val berserker = org.json.JSONObject()
            berserker.put("lang", com.galbefen.Main.languageCode)
            berserker.put("data", stopData)
            val url = if (com.galbefen.Main.buildFlavor == "dev") "https://dev-api.example/" else com.galbefen.Main.serverUrl

            // In this branch a request is sent only when one is already cached under the key;
            // otherwise the leg is left without an ETA.
            if (com.galbefen.Main.etaEnabled) {
                // The three ints are joined without a separator, so ROUTE_ID 12, ROUTE_SEQ 1 and
                // FR_STOP_ID 305 give the key "121305". getInt throws if any of them is absent or
                // not numeric.
                val cacheKey = "" + etaRequest.getInt("ROUTE_ID") + etaRequest.getInt("ROUTE_SEQ") + etaRequest.getInt("FR_STOP_ID")
                val responseData = Triple(etaRequest.getInt("ROUTE_ID"), etaRequest.getInt("ROUTE_SEQ"), etaRequest.getInt("FR_STOP_ID"))
                val existingRequest = this.etaRequests[cacheKey]
                if (existingRequest != null) {
                    app.eta.EtaRequest.sendRequest(existingRequest, berserker, companyCode, index, responseData)
                }
            } else {
                // The handler keeps the leg index so the asynchronous reply can be matched back to
                // its leg.
                val handler = app.ui2.RouteSearchHandler(this, index, 6)
                app.net.ApiCaller.sendAsync(activity, url, "getEta", berserker, true, handler)
            }
        }
    }
}
