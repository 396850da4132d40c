package app.eta

import app.bookmark2.BookmarkAdapter
import app.bookmark2.BookmarkViewHolder
import app.nearby.NearbyRouteAdapter
import app.nearby.NearbyRouteViewHolder
import app.ui2.MultiCallback
import app.util2.UiHelper
import org.json.JSONArray
import org.json.JSONObject

/**
 * Hands one ETA answer ([result], or "TIMEOUT") to the page that asked for it, on the UI thread.
 * The page is told by the request's fromView, and the extras are what that page passed to
 * EtaRequest.sendRequest; [retriesLeft] is the attempt count the pages show a timeout text for.
 *
 * - routeSearchP2PDetailView: extra1 the leg's position, extra2 its (route, seq, stop) ids;
 * - routeDetailView: extra1 the route stop (MultiCallback 23 takes the answer as its list);
 * - myBookmarkView: extra1 the bookmark's data (the page's EtaResponseHandler, mode 1);
 * - NearbyTransportView: extra1 the row's holder, extra2 its key, extra3 its position, extra4 the
 *   list's routes;
 * - a bookmark list (extra3 a BookmarkViewHolder): extra1 the data, extra2 the destination,
 *   extra4 the key, [type] ETA, MTR or LRT.
 *
 * The adapters are found through the holders they bound. An answer for a request cancelled in the
 * meantime, or for a row no longer bound, is dropped.
 */
class UiUpdateTask(
    private val owner: EtaRequest,
    private val result: String,
    private val extra1: Any?,
    private val extra2: Any?,
    private val extra3: Any?,
    private val extra4: Any?,
    private val extra5: Any?,
    private val extra6: Any?,
    private val extra7: Any?,
    private val type: String,
    private val retriesLeft: Int,
    private val companyCode: String
) : Runnable {

    override fun run() {
        if (owner.cancelled) return
        val activity = owner.context
        UiHelper.logDebug("etaRequest [${owner.fromView}] result: $result")
        when (owner.fromView) {
            "routeSearchP2PDetailView" -> {
                val ids = extra2 as Triple<*, *, *>
                activity.getRouteSearchP2PDetailView().onEtaResult(
                    result, extra1 as Int,
                    Triple(ids.first.toString(), ids.second.toString(), ids.third.toString()), retriesLeft
                )
            }
            "routeDetailView" -> {
                // A timeout reaches the route as an empty list, which marks its stop as without connection.
                val list = if (result == "TIMEOUT") JSONArray() else JSONArray(result)
                MultiCallback(23, activity.routeDetailView, extra1).invoke(list)
            }
            "myBookmarkView" -> {
                app.bookmark3.EtaResponseHandler(activity.bookmarkView, extra1 as JSONObject, 1).invoke(result)
            }
            "NearbyTransportView" -> {
                val holder = extra1 as NearbyRouteViewHolder
                val adapter = holder.bindingAdapter as? NearbyRouteAdapter ?: return
                @Suppress("UNCHECKED_CAST")
                adapter.onEtaResult(result, holder, extra2 as String, extra3 as Int, extra4 as ArrayList<app.transport.model.TaxiStop>, retriesLeft)
            }
            else -> {
                val holder = extra3 as? BookmarkViewHolder
                val adapter = holder?.bindingAdapter as? BookmarkAdapter
                if (holder == null || adapter == null) {
                    UiHelper.logDebug("etaRequest [${owner.fromView}] no page takes the result")
                    return
                }
                adapter.handleEtaResult(result, extra1 as JSONObject, extra2 as String, holder, extra4 as String, companyCode, type, retriesLeft)
            }
        }
    }
}
