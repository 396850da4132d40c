/*
 * Handles the two kinds of asynchronous result for one nearby route row, with the mode fixed by
 * whichever secondary constructor built the instance. Mode 0 takes a JSONArray of ETAs, stores it
 * in the adapter under routeKey together with a timestamp and a "Y" status, and shows the
 * formatted ETA for this row's route. Any other mode takes a JSON string and posts a
 * BackgroundTask built from it to the UI thread. Mode 0 changes views directly, so it must be
 * invoked on the UI thread.
 */
package app.nearby

import android.view.View
import app.eta.EtaFormatter
import app.ui2.BackgroundTask
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R
import org.json.JSONArray

/**
 * The primary constructor is private, so mode can only be 0 or 1. The two secondary constructors
 * take the same parameter types in different orders: (viewHolder, adapter, routeKey, position)
 * gives mode 0, and (adapter, viewHolder, position, routeKey) gives mode 1. Implementing Function1
 * lets an instance be passed wherever an (Any?) -> Unit is expected.
 */
class EtaResultCallback private constructor(

    /**
     * mode 0 → ETA received listener
     * mode 1 → Route Stop Extra Remark callback
     */
    private val mode: Int,
    private val adapter: NearbyRouteAdapter,
    private val viewHolder: NearbyRouteViewHolder,
    private val position: Int,
    private val routeKey: String
) : Function1<Any?, Unit> {

    /**
     * Secondary constructor for ETA list result
     */
    constructor(
        viewHolder: NearbyRouteViewHolder,
        adapter: NearbyRouteAdapter,
        routeKey: String,
        position: Int
    ) : this(
        mode = 0,
        adapter = adapter,
        viewHolder = viewHolder,
        position = position,
        routeKey = routeKey
    )

    /**
     * Secondary constructor for Route Stop Extra Remark
     */
    constructor(
        adapter: NearbyRouteAdapter,
        viewHolder: NearbyRouteViewHolder,
        position: Int,
        routeKey: String
    ) : this(
        mode = 1,
        adapter = adapter,
        viewHolder = viewHolder,
        position = position,
        routeKey = routeKey
    )

    override fun invoke(p1: Any?) {

        when (mode) {

            // -----------------------------------------------------------------------
            // MODE 0 → Handle ETA List Received
            // -----------------------------------------------------------------------
            0 -> {
                // The cast throws if p1 is null or is not a JSONArray.
                val etaList = p1 as JSONArray

                // hide progress bar
                viewHolder.etaProgressBar.visibility = View.GONE
                val eta = viewHolder.etaContainer
                eta.visibility = View.VISIBLE

                // An empty array shows the no-connection text and leaves the adapter's stored
                // results, times and status unchanged.
                if (etaList.length() == 0) {

                    eta.text = adapter.activity.getString(
                        R.string.remark_display_no_connection
                    )

                } else {

                    // Log
                    UiHelper.logDebug("near by>>>>> 01 etaList:$etaList")

                    // store result
                    adapter.etaResults[routeKey] = etaList
                    // The time is recorded in milliseconds, next to the array it belongs to.
                    adapter.requestTimes[routeKey] = System.currentTimeMillis()
                    adapter.requestStatus[routeKey] = "Y"

                    // read ETA result
                    val etaRes = EtaFormatter.buildEtaMap(
                        adapter.activity,
                        adapter.etaResults[routeKey]!! as JSONArray,
                        false
                    )[Triple(
                        adapter.routes[position].minutesA,
                        adapter.routes[position].minutesB,
                        adapter.routes[position].minutesC
                    )] as String?

                    UiHelper.logDebug(
                        "near by>>>>>02 ${adapter.routes[position].minutesA}-etaRes:$etaRes|${Main.languageCode}"
                    )

                    // etaRes is null when buildEtaMap has no entry for the Triple of minutesA,
                    // minutesB and minutesC. The text "null" is treated the same way, so both
                    // cases hide the container instead of showing an empty or "null" label.
                    if (!etaRes.isNullOrEmpty() && etaRes != "null") {

                        eta.visibility = View.VISIBLE
                        eta.text = etaRes

                    } else {

                        eta.visibility = View.GONE
                        eta.text = ""
                    }
                }
            }

            // -----------------------------------------------------------------------
            // MODE 1 → Handle Route Stop Extra Remark JSON result
            // -----------------------------------------------------------------------
            else -> {

                // The cast throws if the result is null or not a String.
                val jsonStr = p1 as String

                // Unlike mode 0, this mode does not touch views itself and hands the work to the
                // UI thread.
                adapter.activity.runOnUiThread(
                    BackgroundTask(
                        viewHolder ,
                        jsonStr ,
                        adapter,
                        position,
                        routeKey
                    )
                )
            }
        }
    }
}
