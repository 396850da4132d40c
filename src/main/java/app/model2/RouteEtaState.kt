/*
 * Carries state for one ETA entry. etaIndex, isWalk and isExpanded are fixed at construction, with
 * defaults -1, false and false. Every other field is mutable, starts empty, zero, false or -1, and
 * is filled in later by callers.
 */
package app.model2

import app.quicksearch.QuickSearchDialogs
import org.json.JSONArray

class RouteEtaState(
    val etaIndex : Int = -1,
    val isWalk : Boolean = false,
    val isExpanded : Boolean = false
) {
    var selectedLeg = -1
    var legCount = 0
    var walkTime = 0.0
    var ori = ""
    var remark = ""
    var speech = ""
    var showEta = false
    var showMtr = false
    var eta = ""
    var hasEta = ""
    var stopIndex = 0
    var mtrRouteId = ""
    var routeNo = ""
    var routeIndex = 0
    var companyCode = ""
    var fromStop = ""
    var toStop = 0
    /**
     * Each state owns its own three QuickSearchDialogs instances, one per leg.
     */
    val leg1Eta = QuickSearchDialogs()
    val leg2Eta = QuickSearchDialogs()
    val leg3Eta = QuickSearchDialogs()
    var mtrStatus = JSONArray()
    var lrtStatus = JSONArray()
    var statusText = ""
    var btnInfo = JSONArray()
    var loading = false
}
