/*
 * Parses a JSON transport payload section by section. Each section present is cached in Main's ETA
 * map and its string form is saved to settings, so both hold the same data. GMB, FERRY and
 * MTR_STOP are stored as whole arrays under their own keys. ETA_EXCEPTION is split into its
 * ROUTE_ID and NAME arrays. Sections absent from the payload leave earlier cached and saved values
 * as they were.
 */
package com.galbefen

import android.os.Build
import org.json.JSONException
import org.json.JSONObject

class TransportDataParser(
    private val activity: MainActivity
) : (String) -> Unit {
    override fun invoke(res: String) {
        try {
            // Android S and later parse the text unchanged. Older versions strip every backslash
            // before parsing, which also removes escape characters inside JSON string values.
            val jsonObject: JSONObject = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                JSONObject(res)
            } else {
                JSONObject(res.replace("\\", ""))
            }
            if (jsonObject.has("GMB")) {
                val jsonArray = jsonObject.getJSONArray("GMB")
                Main.getEtaMap()["GMB"] = jsonArray
                AppHelper.putSetting(activity, "ETATransportMapGMB", jsonArray.toString())
            }
            if (jsonObject.has("FERRY")) {
                val jsonArray = jsonObject.getJSONArray("FERRY")
                Main.getEtaMap()["FERRY"] = jsonArray
                AppHelper.putSetting(activity, "ETATransportMapFerry", jsonArray.toString())
            }
            if (jsonObject.has("MTR_STOP")) {
                val jsonArray = jsonObject.getJSONArray("MTR_STOP")
                Main.getEtaMap()["MTR_STOP"] = jsonArray
                AppHelper.putSetting(activity, "ETATransportMapMTR", jsonArray.toString())
            }
            if (jsonObject.has("ETA_EXCEPTION")) {
                val exceptionObject = jsonObject.getJSONObject("ETA_EXCEPTION")
                val etaExceptionRouteId = exceptionObject.getJSONArray("ROUTE_ID")
                val etaExceptionRouteName = exceptionObject.getJSONArray("NAME")
                AppHelper.log("MainActivity", "[etaException] etaExceptionRouteId: $etaExceptionRouteId")
                AppHelper.log("MainActivity", "[etaException] etaExceptionRouteName: $etaExceptionRouteName")
                Main.getEtaMap()["EXCEPTION_ROUTE_ID"] = etaExceptionRouteId
                Main.getEtaMap()["EXCEPTION_ROUTE_NAME"] = etaExceptionRouteName
                AppHelper.putSetting(activity, "ETATransportMapExceptionRouteId", etaExceptionRouteId.toString())
                AppHelper.putSetting(activity, "ETATransportMapExceptionRouteName", etaExceptionRouteName.toString())
            }
        } catch (e: JSONException) {
            // A parse error, or a section of the wrong JSON type, stops processing there. Sections
            // handled before it stay updated in both the map and settings.
            AppHelper.log("MainActivity", "Error: $e")
        }
    }
}
