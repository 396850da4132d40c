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
 * - a nearby route list (extra1 a NearbyRouteViewHolder): extra2 the row's key, extra3 its
 *   position, extra4 the list's routes;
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
            // The nearby route lists (the nearby transport page, the POI map) and the bookmark
            // lists are told apart by the holder they passed.
            else -> when {
                extra1 is NearbyRouteViewHolder -> {
                    val adapter = extra1.bindingAdapter as? NearbyRouteAdapter ?: return
                    @Suppress("UNCHECKED_CAST")
                    adapter.onEtaResult(result, extra1, extra2 as String, extra3 as Int, extra4 as ArrayList<app.transport.model.TaxiStop>, retriesLeft)
                }
                extra3 is BookmarkViewHolder -> {
                    val adapter = extra3.bindingAdapter as? BookmarkAdapter ?: return
                    adapter.handleEtaResult(result, extra1 as JSONObject, extra2 as String, extra3, extra4 as String, companyCode, type, retriesLeft)
                }
                else -> UiHelper.logDebug("etaRequest [${owner.fromView}] no page takes the result")
            }
        }
    }
}
