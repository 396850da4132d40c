/*
 * Handles the JSON ETA reply for one point-to-point search row. It stores the reply, its arrival
 * time and a "Y" status in three adapter maps under one key built from the first leg's route id,
 * route sequence and from-stop id. It then turns the reply into display text. Views are updated
 * through runnables posted to the activity's UI thread, and only while the holder still shows the
 * same row.
 */
package app.ui2

import app.eta.EtaFormatter
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.R
import org.json.JSONArray
import kotlin.jvm.internal.Ref

/**
 * The callback keeps the position, holder and target id it was built with, so each request needs
 * its own instance.
 */
class EtaCallback(private val adapter: SearchResultP2pAdapter, private val position: Int, private val holder: P2pSearchResultViewHolder, private val targetId: String) : (JSONArray) -> Unit {

    // The row the request was sent for; the list may change before the reply comes.
    private val item = adapter.data[position]

    override fun invoke(p1: JSONArray) {
        val result = p1
        // A holder scrolled away or rebound to another row since the request keeps that row's
        // views; this row shows the cached reply when it is bound again.
        val isShown = holder.layoutPosition == position && adapter.data.getOrNull(position) === item
        if (isShown) adapter.activity.runOnUiThread(EtaVisibilityRunnable(holder, 3))
        // The cache, request-time and status maps share one key, so a row with the same first leg
        // finds all three entries.
        adapter.etaCache.put(Helpers.concat3((item.leg1Eta.routeId as String), (item.leg1Eta.routeSeq as String), (item.leg1Eta.fromStopId as String)), result)
        adapter.requestTimes[Helpers.concat3((item.leg1Eta.routeId as String), (item.leg1Eta.routeSeq as String), (item.leg1Eta.fromStopId as String))] = System.currentTimeMillis()
        adapter.requestStatus[Helpers.concat3((item.leg1Eta.routeId as String), (item.leg1Eta.routeSeq as String), (item.leg1Eta.fromStopId as String))] = "Y"
        UiHelper.logDebug("p2p>>>>> 01 ${(item.leg1Eta.routeId as String)}|${(item.leg1Eta.routeSeq as String)}|${(item.leg1Eta.fromStopId as String)}")
        var result2 = ""
        // Only the first object is checked; an empty array makes getJSONObject(0) throw
        // JSONException before any text is set.
        if (result.getJSONObject(0).has("TIMEOUT") || (result.getJSONObject(0).has("IT_IS_NULL"))) {
            result2 = adapter.activity.getString(R.string.remark_display_no_connection)
        } else {
            // The lookup key is the same three values parsed as integers, so route "12", sequence
            // "1" and stop "305" look up Triple(12, 1, 305); a non-numeric value throws
            // NumberFormatException.
            result2 = (EtaFormatter.buildEtaMap(adapter.activity, result, false)[Triple((item.leg1Eta.routeId as String).toInt(), (item.leg1Eta.routeSeq as String).toInt(), (item.leg1Eta.fromStopId as String).toInt())] ?: "")
            // A missing entry or the literal "null" both become an empty string.
            if (result2 == "" || result2 == "null") {
                result2 = ""
            }
        }
        if (isShown && item.hasEta == "MTR") {
            adapter.activity.runOnUiThread(TaskRunnable2(0, holder, targetId))
        }
        val text = result2
        if (isShown) adapter.activity.runOnUiThread(EtaUpdater(holder, Ref.ObjectRef<String>().also { it.element = text }, 1))
    }

}
