/*
 * Builds an ETA request for the first leg of the route at one position in a
 * SearchResultP2pAdapter's data and sends it. callFrom is set to "P2P_RESULT" before the request
 * JSON is built, so the request carries that value. The single request object is wrapped with the
 * current language code. The holder's ETA display is told to show state 1 first. If the activity's
 * etaManager is disabled, it shows state 2 instead and nothing is sent.
 */
package app.ui2

import app.eta.EtaRequest
import app.model2.RouteEtaState
import com.galbefen.Main
import org.json.JSONArray
import org.json.JSONObject

 class RouteDataPoster(val host: SearchResultP2pAdapter, val position: Int, val key: String,
                       val stop: P2pSearchResultViewHolder, val tag: String) {
     fun post() {
         val etaState = host.data[position] as RouteEtaState
         etaState.leg1Eta.callFrom = "P2P_RESULT"
         val requestParams = JSONArray().put(JSONObject().apply {
             val eta = (host.data[position] as RouteEtaState).leg1Eta
             put("ROUTE_ID", eta.routeId)
             put("ROUTE_SEQ", eta.routeSeq)
             put("FR_STOP_SEQ", eta.fromStopSeq)
             // TO_STOP_SEQ is taken from the eta's dialog field, not from a field named for the
             // destination stop.
             put("TO_STOP_SEQ", eta.dialog)
             put("COMPANY_CODE", eta.companyCode)
             put("FR_STOP_ID", eta.fromStopId)
             put("TO_STOP_ID", eta.toStopId)
             put("FR_MTR_STOP_ID", eta.fromMtrStopId)
             put("TO_MTR_STOP_ID", eta.toMtrStopId)
             put("MTR_STOP", eta.mtrStopList)
             put("CALL_FROM", eta.callFrom)
         })
         (if (requestParams.length() > 0) {
             JSONObject().apply {
                 put("lang", Main.languageCode)
                 put("data", requestParams)
             }
         } else null)!!.also { info ->
             host.activity.runOnUiThread(EtaVisibilityRunnable(stop, 1))
             if (host.activity.mainState.etaManager.enabled) {
                 // With Main.useEtaManager, the request goes through the EtaRequest pending under
                 // this key, and requestStatus is set to "Y" first. If no request is pending for
                 // the key, nothing is sent, but the status still reads "Y".
                 if (Main.useEtaManager) {
                     host.requestStatus[key] = "Y"
                     // The pending request is an EtaRequest, whose send is the companion's
                     // sendRequest with the request first.
                     host.activity.mainState.etaManager.pendingRequests.get(key)
                         ?.let { EtaRequest.sendRequest(
                             it, info, etaState.hasEta, stop, position, host.data
                         ) }
                 } else {
                     // Otherwise a BackgroundTask posts to a fixed testing host on the "dev" build
                     // flavour, or to Main.apiServerUrl on any other flavour. It uses the short
                     // timeout, and EtaCallback gets the reply.
                     val runnable = BackgroundTask(
                         host.activity, kotlin.jvm.internal.Ref.ObjectRef<String>().apply { element = if (Main.buildFlavor == "dev") {
                             "https://testing.transit-app.example/"
                         } else {
                             Main.apiServerUrl
                         } }, info, Main.shortTimeoutMs,
                         EtaCallback(host, position, stop, tag)
                     )
                     // The task runs on a new thread, so the network call stays off the UI thread.
                     Thread(runnable).start()
                 }
             } else {
                 host.activity.runOnUiThread(EtaVisibilityRunnable(stop, 2))
             }
         }
     }
}
