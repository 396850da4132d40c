/*
 * Starts the ETA lookup for one row of the nearby route list and, separately, asks the server for
 * that route stop's extra remark. Routes whose company code contains "taxi" get neither request.
 * For other routes the code wraps the row's route JSON with the language code and decides from the
 * company code, the activity's per-route support checks and MainActivity's exclusion lists whether
 * ETA is enabled. When it is enabled, the row shows its loading state and the request goes either
 * to a cached request object chosen by the adapter's sourceView or to a new request thread
 * reporting to EtaResultCallback mode 0. The extra-remark call runs whether or not ETA is enabled
 * and reports to EtaResultCallback mode 1.
 */
package app.nearby

import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import kotlinx.coroutines.CoroutineScope
import app.net.ApiCaller
import org.json.JSONArray
import org.json.JSONObject
import route.RouteUtils
import java.util.Locale

/**
 * position must index adapter.routes, or the first lookup throws. concatenatedSpace is the key
 * shared with requestStatus, the view caches and the callbacks. afterConcatenatedSpace is used
 * only to build the exclusion key.
 */
suspend fun CoroutineScope.etaRequestCoroutine(
    adapter: NearbyRouteAdapter,
    position: Int,
    afterConcatenatedSpace: String,
    concatenatedSpace: String,
    viewHolder: NearbyRouteViewHolder
) {
    val adapter1 = adapter
    // Lowercasing with Locale.ROOT keeps the match independent of the device language, so "TAXI"
    // and "Taxi" both become "taxi" and are skipped.
    if (adapter1.routes[position].companyCode.lowercase(
            Locale.ROOT
        ).contains("taxi")
    ) {
        /* skip */
    } else {
        // build ETA request JSON
        val routeArr = JSONArray()
        // The request carries a one-element array holding only this row's route, tagged with
        // "NEARBY_ROUTESTOP".
        routeArr.put(
            RouteUtils.buildRouteJson(
                adapter1.routes[position],
                "NEARBY_ROUTESTOP"
            )
        )

        val etaObj = JSONObject().apply {
            put("lang", Main.languageCode)
            put("data", routeArr)
        }

        // company codes that enable ETA
        val routeId =
            adapter1.routes[position].minutesA.toString() // routeid or special identifier
        val companyCode = adapter1.routes[position].companyCode

        // All four flags are computed, but each one only matters when the company code equals its
        // own type in the etaEnabled test.
        val isFerry = adapter1.activity.isEtaSupported("FERRY", routeId)
        val isGmb = adapter1.activity.isEtaSupported("GMB", routeId)
        val isPi = adapter1.activity.isEtaSupported("PI", routeId)
        val isRs = adapter1.activity.isEtaSupported("RS", routeId)


        // A route is excluded if its id is listed under "routeId" or its name key is listed under
        // "routeName". For example, companyCode "KMB" with afterConcatenatedSpace "1A" gives the
        // key "KMB_1A".
        val isSpecial = if (MainActivity.isEtaExcluded("routeId", routeId)) 1
        else if (MainActivity.isEtaExcluded(
                "routeName",
                companyCode + "_" + afterConcatenatedSpace
            )
        ) 1
        else 0

        // CTB, NWFB and KMB match anywhere inside the code through indexOf, so a code containing
        // two of them also qualifies. The other codes must match exactly and case-sensitively.
        // GMB, FERRY, PI and RS also need their support flag.
        val etaEnabled = if (
            (companyCode == "GMB" && isGmb) ||
            (companyCode.indexOf("CTB") >= 0) ||
            (companyCode.indexOf("NWFB") >= 0) ||
            (companyCode.indexOf("KMB") >= 0) ||
            (companyCode == "LWB") ||
            (companyCode == "NLB") ||
            (companyCode == "LRT") ||
            (companyCode == "TRAM") ||
            (companyCode == "FERRY" && isFerry) ||
            (companyCode == "PI" && isPi) ||
            (companyCode == "RS" && isRs) ||
            (companyCode == "LRTFeeder")
        ) 1 else 0
        // Exclusion wins over the company rule, so an excluded KMB route ends with 0 even though
        // etaEnabled was 1.
        val etaEnabled2 = if (isSpecial == 1) 0 else etaEnabled

        // Mode 1 clears the ETA text and shows the progress bar. The disabled branch posts mode 2,
        // which falls to EtaViewUpdater's else case and only hides the bar.
        if (etaEnabled2 == 1) {
            // show progress bar
            adapter.activity.runOnUiThread(EtaViewUpdater(viewHolder, 1))
            UiHelper.logDebug("etaRequest [nra] etaRes-" + adapter.routes[position].minutesA + ":calling")
            // With the cache on, requestStatus is set to "Y" before any send, under the key that
            // EtaResultCallback also writes. With the cache off, startRequestThread receives a
            // mode 0 EtaResultCallback built from viewHolder, adapter, key and position, in that
            // order.
            if (Main.useEtaRequestCache) {
                adapter.requestStatus[concatenatedSpace] = "Y"
                when (adapter.sourceView) {
                    "xbiContentView" -> {
                        adapter.xbiContentView
                    }

                    "transportView" -> {
                        // etaRequest cache of the nearby transport view
                        val adapterT = adapter.nearbyTransportView
                        // When the transport view's cache has no entry for this key, nothing is
                        // sent and the loading state posted above stays on screen.
                        val etaRequest = adapterT.cache[concatenatedSpace]

                        if (etaRequest != null) {
                            app.eta.EtaRequest.sendRequest(
                                etaRequest,
                                etaObj,
                                companyCode,
                                viewHolder,
                                concatenatedSpace,
                                position,
                                adapter1.routes
                            )
                        }
                    }

                    "StopDetailView" -> {
                        adapter.activity.let {
                            if (it.isStopDetailViewInitialized()) {
                                it.stopDetailView
                                throw NullPointerException()
                            }
                        }
                    }

                    "POIMapView" -> {
                        // POI map view → use its etaRequest cache
                        val adapterB = adapter.activity.poiMapView

                        // Check if POI map view exists
                        if (adapterB != null) {
                            // This branch and the stopDetailDialog branch both read the POI map
                            // view's etaRequests. Either is skipped without a send when the map
                            // view or its entry is null.
                            val etaRequestPoi = adapterB.etaRequests[concatenatedSpace]

                            // ensure request exists
                            if (etaRequestPoi != null) {
                                app.eta.EtaRequest.sendRequest(
                                    etaRequestPoi,
                                    etaObj,
                                    companyCode,
                                    viewHolder,
                                    concatenatedSpace,
                                    position,
                                    adapter1.routes,
                                )
                            }
                        }
                    }


                    "stopDetailDialog" -> {
                        // POI map view → use its etaRequest cache
                        val adapterB = adapter.activity.poiMapView

                        // Check if POI map view exists
                        if (adapterB != null) {
                            // Same lookup as the POIMapView branch, so both source views share one
                            // request cache.
                            val etaRequestPoi = adapterB.etaRequests[concatenatedSpace]

                            // ensure request exists
                            if (etaRequestPoi != null) {
                                app.eta.EtaRequest.sendRequest(
                                    etaRequestPoi,
                                    etaObj,
                                    companyCode,
                                    viewHolder,
                                    concatenatedSpace,
                                    position,
                                    adapter1.routes,
                                )
                            }
                        }
                    }

                    else -> {
                        // An unrecognised sourceView is only logged, and no ETA request is sent
                        // for it.
                        UiHelper.logDebug("fromView 2:" + adapter.sourceView)
                    }
                }
            } else {
                // no etaRequest cache
                RouteUtils.startRequestThread(
                    adapter.activity,
                    etaObj,
                    EtaResultCallback(
                        viewHolder,
                        adapter1,
                        concatenatedSpace,
                        position
                    )

                )
            }
        } else {
            // if ETA disabled
            adapter.activity.runOnUiThread(EtaViewUpdater(viewHolder, 2))
        }

        // -----------------------------------------
        // Route Stop Extra Remark API Call
        // -----------------------------------------
        if (UiHelper.isNetworkAvailable()) {
            // This block sits inside the non-taxi branch, so taxi rows never ask for a remark. It
            // also runs after either ETA outcome.
            UiHelper.logDebug("[extra remark] fromView: " + adapter.sourceView)
            // minutesC, minutesA and minutesB are sent as the stop id, route id and route
            // sequence, all converted to strings.
            val stopId = adapter.routes[position].minutesC.toString()
            val routeId = adapter.routes[position].minutesA.toString()
            val routeSeq = adapter.routes[position].minutesB.toString()

            val reqObj = JSONObject()
            reqObj.put("stopId", stopId)
            reqObj.put("routeId", routeId)
            reqObj.put("routeSeq", routeSeq)
            reqObj.put("isHideStopNotice", true)
            reqObj.put("lang", Main.languageCode)

            // The callback's arguments are passed as adapter, viewHolder, position and key. That
            // order selects the mode 1 constructor, so swapping the first two arguments and the
            // last two would build a mode 0 ETA callback instead.
            ApiCaller.sendAsync(
                adapter.activity,
                Main.hkeServerUrl,
                "getPtRouteStopExtraRemark",
                reqObj,
                false,
                EtaResultCallback(
                    adapter,
                    viewHolder,
                    position,
                    concatenatedSpace
                )
            )
        }
    }
}
