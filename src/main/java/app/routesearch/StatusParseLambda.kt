/*
 * Parses a line-status reply for one leg of a ride result and stores it on that leg's
 * RouteEtaState. The constructor's argument order selects the branch: (legIndex, owner) stores MTR
 * status, (owner, legIndex) stores LRT status. Both branches turn each status object into an entry
 * with color, str and url keys and then refresh the ride adapter.
 */
package app.routesearch

import app.model2.RouteEtaState

class StatusParseLambda : kotlin.jvm.functions.Function1<String, kotlin.Unit> {
    val kind: Int
    val legIndex: Int
    val owner: RouteSearchPanel

    constructor(legIndex: Int, owner: RouteSearchPanel) {
        this.kind = 1
        this.legIndex = legIndex
        this.owner = owner
    }

    constructor(owner: RouteSearchPanel, legIndex: Int) {
        this.kind = 0
        this.legIndex = legIndex
        this.owner = owner
    }

    override fun invoke(input: String) {
        when (kind) {
            0 -> {
                try {
                    val trimmed = input.trim().toString()
                    app.util2.UiHelper.logDebug("Result for ride LRT DATA>>>> $trimmed")
                    // Input that is empty or does not begin with "[" is ignored without logging an
                    // error, and the previous status is kept.
                    if (trimmed.length > 0 && trimmed.startsWith("[")) {
                        val sourceArray = org.json.JSONArray(trimmed)
                        val dataArray = org.json.JSONArray()
                        val count = sourceArray.length()
                        for (i in 0 until count) {
                            val statusObj = sourceArray.getJSONObject(i)
                            val color = statusObj.getString("STATUS_COLOR")
                            val str = statusObj.getString("STATUS_STR")
                            val url = statusObj.getString("URL")
                            val entry = org.json.JSONObject()
                            entry.put("color", color)
                            entry.put("str", str)
                            entry.put("url", url)
                            dataArray.put(entry)
                        }
                        app.util2.UiHelper.logDebug("Result for ride LRT DATA JSONARRAY>>>> $dataArray")
                        // The status is assigned only after the whole array is converted, so a
                        // missing key in any element leaves the leg's previous status unchanged.
                        val wrapper = owner.busResultItems[legIndex] as RouteEtaState
                        wrapper.lrtStatus = dataArray
                        owner.getRideRouteAdapter().notifyDataSetChanged()
                    }
                } catch (e: org.json.JSONException) {
                    app.util2.Helpers.logJsonException("Exception = ", e)
                }
            }
            else -> {
                try {
                    val trimmed = input.trim().toString()
                    app.util2.UiHelper.logDebug("MTR STATUS RESULT>>>> $legIndex || $trimmed")
                    if (trimmed.length > 0 && trimmed.startsWith("[")) {
                        val sourceArray = org.json.JSONArray(trimmed)
                        val dataArray = org.json.JSONArray()
                        val count = sourceArray.length()
                        for (i in 0 until count) {
                            val statusObj = sourceArray.getJSONObject(i)
                            val color = statusObj.getString("STATUS_COLOR")
                            val str = statusObj.getString("STATUS_STR")
                            val url = statusObj.getString("URL")
                            val entry = org.json.JSONObject()
                            entry.put("color", color)
                            entry.put("str", str)
                            entry.put("url", url)
                            dataArray.put(entry)
                        }
                        app.util2.UiHelper.logDebug("Result for ride MTR DATA JSONARRAY >>>> $legIndex||$dataArray")
                        val wrapper = owner.busResultItems[legIndex] as RouteEtaState
                        wrapper.mtrStatus = dataArray
                        owner.getRideRouteAdapter().notifyDataSetChanged()
                    }
                } catch (e: org.json.JSONException) {
                    app.util2.Helpers.logJsonException("Exception = ", e)
                }
            }
        }
    }
}
