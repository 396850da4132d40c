/*
 * Turns a leg's JSON text into a JSONArray, keeps it in the shared parsedJson holder, and then
 * builds the shrink and expand stop adapters for one of three legs on the owner view. The mode
 * value picks the leg and which owner fields and recycler views are filled. Each adapter gets a
 * RouteEventHandler whose kind falls between 0 and 5, so every click from these lists goes to
 * onPointClicked.
 */
package app.routesearch

import app.ui2.RouteStopAdapter
import android.os.Build
import kotlin.jvm.internal.Ref
import app.model2.MapMarker
import org.json.JSONArray
import org.json.JSONException
import app.util2.Helpers

/**
 * Parses a leg's response into a JSON array, stores it in the shared
 * [parsedJson] holder and builds the leg's shrink and expand adapters.
 */
class LegListLoader(
    private val parsedJson: Ref.ObjectRef<JSONArray>,
    private val mode: Int,
    private val owner: RouteSearchP2pDetailView,
    private val legs: ArrayList<MapMarker>,
    private val routeId: String,
    private val routeSeq: String,
    private val expandLegs: ArrayList<MapMarker>
) : (String) -> Unit {

    override fun invoke(value: String) {
        try {
            // A literal empty array returns early, so parsedJson and the owner's adapters keep
            // whatever they held before.
            if (value == "[]") return
            // From Android S on, the text is parsed as it is; on older versions every backslash is
            // removed before parsing.
            parsedJson.element = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                JSONArray(value)
            } else {
                JSONArray(value.replace("\\", ""))
            }
            // Only modes 1, 2 and 3 assign adapters; any other mode stores the parsed array and
            // changes nothing else.
            when (mode) {
                1 -> {
                    // The shrink adapter lists legs and the expand adapter lists expandLegs; both
                    // share the same parsed array and the label "leg" plus the mode.
                    owner.leg1ShrinkAdapter = RouteStopAdapter(
                        owner.activity, legs, routeId, routeSeq, parsedJson.element, "leg$mode", "shrink",
                        RouteEventHandler(owner, 0)
                    )
                    owner.leg1ExpandAdapter = RouteStopAdapter(
                        owner.activity, expandLegs, routeId, routeSeq, parsedJson.element, "leg$mode", "expand",
                        RouteEventHandler(owner, 1)
                    )
                    owner.binding.routeSearchP2pDetailExpandLeg1RecyclerView.adapter = owner.leg1ExpandAdapter
                    owner.binding.routeSearchP2pDetailShrinkLeg1RecyclerView.adapter = owner.leg1ShrinkAdapter
                }
                2 -> {
                    owner.leg2ShrinkAdapter = RouteStopAdapter(
                        owner.activity, legs, routeId, routeSeq, parsedJson.element, "leg$mode", "shrink",
                        RouteEventHandler(owner, 2)
                    )
                    owner.leg2ExpandAdapter = RouteStopAdapter(
                        owner.activity, expandLegs, routeId, routeSeq, parsedJson.element, "leg$mode", "expand",
                        RouteEventHandler(owner, 3)
                    )
                    owner.binding.routeSearchP2pDetailExpandLeg2RecyclerView.adapter = owner.leg2ExpandAdapter
                    owner.binding.routeSearchP2pDetailShrinkLeg2RecyclerView.adapter = owner.leg2ShrinkAdapter
                }
                3 -> {
                    owner.leg3ShrinkAdapter = RouteStopAdapter(
                        owner.activity, legs, routeId, routeSeq, parsedJson.element, "leg$mode", "shrink",
                        RouteEventHandler(owner, 4)
                    )
                    owner.leg3ExpandAdapter = RouteStopAdapter(
                        owner.activity, expandLegs, routeId, routeSeq, parsedJson.element, "leg$mode", "expand",
                        RouteEventHandler(owner, 5)
                    )
                    owner.binding.routeSearchP2pDetailExpandLeg3RecyclerView.adapter = owner.leg3ExpandAdapter
                    owner.binding.routeSearchP2pDetailShrinkLeg3RecyclerView.adapter = owner.leg3ShrinkAdapter
                }
            }
        } catch (e: JSONException) {
            // Parse failures are logged and swallowed, so the caller sees no error and the
            // adapters stay unchanged.
            Helpers.logJsonException("Exception = ", e)
        }
    }
}
