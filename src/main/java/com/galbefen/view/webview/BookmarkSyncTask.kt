/*
 * Sends the car park web page two kinds of state as events on owner.webView, chosen by mode. Mode
 * 0 reads each map layer switch from shared preferences and sends the result as a
 * "MapLayerSetting" event. Any other mode reads five bookmark tables and sends one "BookmarkList"
 * event. That event holds the park id list, an rttBookmark array of speed panel, journey time and
 * CCTV entries, and a separate locationBookmark array. CarParkWebController.openCarParkPage posts
 * mode 0 after 1000 ms and mode 1 after 1200 ms, so the layer settings always reach the page
 * first.
 */
package com.galbefen.view.webview

import com.galbefen.Main
import app.text.SharedHelpers
import org.json.JSONArray
import org.json.JSONObject
import strings.StringHelper
import app.util2.UiHelper

class BookmarkSyncTask(
    private val owner: CarParkWebController,
    private val mode: Int,
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val data = JSONObject()
                // The preference name is the switch id's toString(), and a switch that was never
                // stored counts as false.
                for ((key, value) in MapLayerSwitchIds.switchIdsByKey) {
                    val stateValue = UiHelper.getSharedPreferencesBoolean(
                        owner.activity, value.toString(), false)
                    data.put(key, stateValue)
                }
                // getBoolean throws a JSONException if the key is missing, so this relies on
                // switchIdsByKey containing "VW_NSR_VEHICLE".
                if (data.getBoolean("VW_NSR_VEHICLE")) {
                    // Only a true flag is replaced, and it becomes a string. With selectedNSRType
                    // "TZ" the page gets "VW_NSR_TIME", with any other type it gets
                    // "VW_NSR_VEHICLE", and a false flag stays the boolean false.
                    data.put("VW_NSR_VEHICLE", if (Main.selectedNSRType == "TZ") "VW_NSR_TIME" else "VW_NSR_VEHICLE")
                }
                // The JSON text is wrapped in single quotes so the page receives it as one string
                // argument.
                owner.webView.enqueueEvent("MapLayerSetting", "'$data'")
            }

            else -> {
                // Each id is stored already wrapped in double quotes. At the message step the
                // list's toString() therefore turns ids A1 and B2 into ["A1", "B2"].
                val id_list = ArrayList<String>()
                val carparkBookmarkArray = UiHelper.executeSql("SELECT parkid FROM e_bookmark_carpark", null)
                for (i in carparkBookmarkArray.indices) {
                    // The !! throws a NullPointerException for a row whose parkid field comes back
                    // null.
                    val parkId = UiHelper.getResultField(i, "parkid", carparkBookmarkArray)!!
                    if (parkId.isNotEmpty() && parkId.isNotEmpty())
                        id_list.add("\"" + parkId + "\"")
                }

                // One array collects three bookmark kinds, and the page tells them apart only by
                // their "type" value.
                val rttBookmarkJson = JSONArray()
                val speedPanelBookmarkArray = UiHelper.executeSql("SELECT * FROM bookmark_speed_map_panel", null)
                for (i in speedPanelBookmarkArray.indices) {
                    val loc = UiHelper.getResultField(i, "id", speedPanelBookmarkArray)!!
                    val name = UiHelper.getResultField(i, "name", speedPanelBookmarkArray)
                    val imgLink = UiHelper.getResultField(i, "url", speedPanelBookmarkArray)!!
                    val lat = UiHelper.getResultField(i, "lat", speedPanelBookmarkArray)
                    val lon = UiHelper.getResultField(i, "lon", speedPanelBookmarkArray)!!
                    if (loc.isNotEmpty() && loc.isNotEmpty()) {
                        val data = JSONObject()
                        data.put("type", "VW_SPEED_MAP_PANEL")
                        data.put("loc", loc)
                        // In org.json, putting a null value removes the key, so rows with no name
                        // or lat send the entry without those fields.
                        data.put("name", name)
                        data.put("link", imgLink)
                        // The same url value is sent under both "link" and "imgLink".
                        data.put("imgLink", imgLink)
                        data.put("lat", lat)
                        data.put("lon", lon)
                        rttBookmarkJson.put(data)
                        SharedHelpers.logJson("[cp] send speedPanel List ", data)
                    }
                }

                val journeyBookmarkArray = UiHelper.executeSql("SELECT * FROM bookmark_journey_time", null)
                for (i in journeyBookmarkArray.indices) {
                    val locId = UiHelper.getResultField(i, "loc_id", journeyBookmarkArray)!!
                    // The name column follows the language code: "en" reads en_name, "sc" reads
                    // sc_name, and any other code reads tc_name.
                    val name = when (Main.languageCode) {
                        "en" -> UiHelper.getResultField(i, "en_name", journeyBookmarkArray)!!
                        "sc" -> UiHelper.getResultField(i, "sc_name", journeyBookmarkArray)!!
                        else -> UiHelper.getResultField(i, "tc_name", journeyBookmarkArray)!!
                    }
                    val lat = UiHelper.getResultField(i, "lat", journeyBookmarkArray)!!
                    val lon = UiHelper.getResultField(i, "lon", journeyBookmarkArray)
                    if (locId.isNotEmpty() && locId.isNotEmpty()) {
                        val data = JSONObject()
                        data.put("type", "VW_JOURNEY_TIME_LOCATION")
                        data.put("id", locId)
                        data.put("name", name)
                        data.put("lat", lat)
                        data.put("lon", lon)
                        rttBookmarkJson.put(data)
                        SharedHelpers.logJson("[cp] send journey List ", data)
                    }
                }

                val cctvBookmarkArray = UiHelper.executeSql("SELECT * FROM etraffic_cctv_bookmark", null)
                for (i in cctvBookmarkArray.indices) {
                    val cctvId = UiHelper.getResultField(i, "cctvId", cctvBookmarkArray)!!
                    val imageURL = UiHelper.getResultField(i, "url", cctvBookmarkArray)
                    val name = UiHelper.getResultField(i, "name", cctvBookmarkArray)!!
                    val bearing = UiHelper.getResultField(i, "bearing", cctvBookmarkArray)
                    if (cctvId.isNotEmpty() && cctvId.isNotEmpty()) {
                        // CCTV entries use upper-case keys, and the row's bearing is sent as
                        // ROTATION.
                        val data = JSONObject().apply {
                            put("type", "VW_SNAPSHOT_IMAGE")
                            put("KEY", cctvId)
                            put("DESCRIPTION", name)
                            put("URL", imageURL)
                            put("ROTATION", bearing)
                        }
                        rttBookmarkJson.put(data)
                        SharedHelpers.logJson("[cp] send cctv List ", data)
                    }
                }

                val locationBookmarkArray = UiHelper.executeSql("SELECT * FROM e_bookmark", null)
                // Location bookmarks go into their own array, which is sent as locationBookmark
                // rather than inside rttBookmark.
                val locationBookmarkJson = JSONArray()

                for (i in locationBookmarkArray.indices) {
                    UiHelper.logDebug("[cp] send location List1 " + locationBookmarkArray[i])
                    val objectId = UiHelper.getResultField(i, "objectId", locationBookmarkArray)!!
                    val changedName = UiHelper.getResultField(i, "changedName", locationBookmarkArray)!!
                    val changedLat = UiHelper.getResultField(i, "lat", locationBookmarkArray)
                    val changedLon = UiHelper.getResultField(i, "lon", locationBookmarkArray)!!
                    val remark = UiHelper.getResultField(i, "remark", locationBookmarkArray)

                    if (objectId.isNotEmpty()) {
                        val data = JSONObject().apply {
                            put("type", "LOCATION")
                            put("id", objectId)
                            put("v", changedName)
                            put("lat", changedLat)
                            // The page expects the name under "v", the longitude under "lng" and
                            // the remark under "ft".
                            put("lng", changedLon)
                            put("ft", remark)
                        }
                        locationBookmarkJson.put(data)
                        SharedHelpers.logJson("[cp] send location List ", data)
                    }
                }

                // Backslashes are doubled before single quotes are escaped, so the added escape
                // backslashes are not doubled again. For example, it's becomes it\'s, while a JSON
                // \" becomes \\" so the page's string literal still decodes it. With the reverse
                // order, it's would end up as it\\'s.
                val rttText = rttBookmarkJson.toString().replace("\\", "\\\\").replace("'", "\\'")
                val locationText = locationBookmarkJson.toString().replace("\\", "\\\\").replace("'", "\\'")
                // The message is a JavaScript object literal with unquoted keys and single-quoted
                // values, not strict JSON. parkId goes in as the list's toString() text.
                val message = "{ parkId: '$id_list', rttBookmark: '$rttText', locationBookmark: '$locationText' }"
                owner.webView.enqueueEvent("BookmarkList", message)
                StringHelper.logConcat("[cp] send Bookmark List ", message)
            }
        }
    }
}
