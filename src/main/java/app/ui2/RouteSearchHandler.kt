/*
 * Routes the results of several asynchronous calls through one function object, whose branch is
 * fixed by caseIndex when it is built. Eight branches (0 to 6 plus the fallback) do the following:
 * decode downloaded image bytes into an advert view holder, record crash keys, parse tunnel
 * location JSON into shared marker collections and then run a visibility updater, add overlay
 * marker lists to a map controller, or turn an ETA response into a route leg's "Time" text and
 * refresh the leg remarks. Both p1 and target are cast to the type the chosen branch expects, so
 * the caller must pair caseIndex with a matching target and result. The meaning of index depends
 * on the branch: it is an adapter position, a zoom level that is only logged, a leg position, or a
 * retry array length. The tunnel branches also read Main.languageCode and write fallback codes
 * into Main.trafficTypeDefaults.
 */
package app.ui2

import android.graphics.BitmapFactory
import app.advert.AdViewHolder
import app.crash.CrashlyticsKeys
import app.eta.EtaRequest
import geo.LatLng
import app.map.MapStop
import app.map.marker.Overlay
import app.map.overlays.ParkingVisibilityUpdater
import app.map2.MapOverlayController
import app.tunnel.TunnelMarkers
import app.marker2.MapMarker
import app.routesearch.RouteSearchP2PDetailPresenter
import app.marker.TunnelMarkers as CrossHarbourTunnelMarkers
import app.ui.SpecialEffectsUtils
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R
import java.util.concurrent.TimeoutException
import app.text.SharedHelpers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Shared callback; caseIndex selects which result handler runs.
internal class RouteSearchHandler(
    private val index: Int,
    private val target: Any,
    private val caseIndex: Int
) : (Any?) -> Unit {
    /**
     * Takes the same three values with target first and forwards them to the primary constructor,
     * so call sites can build the handler with either argument order.
     */
    constructor(target: Any, index: Int, caseIndex: Int) : this(index, target, caseIndex)

    /**
     * The casts of p1 and target are unchecked here, so a mismatched caseIndex throws
     * ClassCastException to the caller. Only the JSON branches catch anything, and they catch only
     * JSONException, or JSONException and TimeoutException.
     */
    override fun invoke(p1: Any?) {
        when (caseIndex) {
            0 -> {
                val imageData = p1 as ByteArray
                UiHelper.logDebug("[haa] [" + index + "] download bitmap")
                // decodeByteArray returns null for bytes it cannot decode as an image, and the
                // holder's current image is then left unchanged. index only labels the log line.
                val d = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
                if (d != null) {
                    // The target is cast only after a successful decode, so an undecodable
                    // download never touches the holder.
                    val holder = target as HomeAdvertisingViewHolder
                    holder.advertisingImage.setImageBitmap(d)
                }
            }

            1 -> {
                val key = p1 as CrashlyticsKeys
                // Records the news adapter's item count and the position being handled as crash keys,
                // for context in a later crash report.
                key.setInt((target as OblaLioAdapter).dataset.size, "dataLength")
                // index here is the adapter position that was being handled, stored next to the
                // dataset size.
                key.setInt(index, "currentPosition")
            }

            2 -> {
                val imageData = p1 as ByteArray
                UiHelper.logDebug("[apa] [" + index + "] download bitmap")
                // Same decode-then-set flow as branch 0, but the bitmap goes into the dynamic
                // image of an AdViewHolder.
                val d = BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
                if (d != null) {
                    val holder = target as AdViewHolder
                    holder.dynamicImage.setImageBitmap(d)
                }
            }

            3 -> {
                val s = p1 as String
                try {
                    // Expects an array of groups, each with a "LOCS" array of objects that carry
                    // ID, NAME_EN/NAME_SC/NAME_TC, LAT, LNG and DIR. Any missing key or wrong
                    // element type throws JSONException and abandons the rest of the parse, but
                    // markers already added stay in their collections.
                    val dataJA = JSONArray(s)
                    if (dataJA.length() > 0) {
                        UiHelper.logDebug("tunnel data = $dataJA")
                        var i = 0
                        val count = dataJA.length()
                        while (i < count) {
                            val dataItem = dataJA.get(i) as JSONObject
                            val locJA = dataItem.getJSONArray("LOCS")
                            // Here index is only logged as the zoom level and does not affect
                            // which markers are added.
                            UiHelper.logDebug("zoomLv:$index")
                            var j = 0
                            val count1 = locJA.length()
                            while (j < count1) {
                                val locItem = locJA.get(j) as JSONObject

                                val tunnelId = locItem.getString("ID")
                                val tunnelName: String
                                // "EN" and "SC" pick their own name field, and every other
                                // language code falls back to NAME_TC.
                                if (Main.languageCode == "EN") {
                                    tunnelName = locItem.getString("NAME_EN")
                                } else if (Main.languageCode == "SC") {
                                    tunnelName = locItem.getString("NAME_SC")
                                } else {
                                    tunnelName = locItem.getString("NAME_TC")
                                }
                                val tunnelLat: Double = locItem.getDouble("LAT")
                                val tunnelLng: Double = locItem.getDouble("LNG")
                                // DIR is only logged in this branch, but it is still read, so an
                                // entry without it fails the whole parse.
                                val tunnelDir = locItem.getString("DIR")

                                UiHelper.logDebug("Data: $tunnelId|$tunnelName|$tunnelLat|$tunnelLng|$tunnelDir")

                                // Entries with the IDs WHT, CHT or EHT are read and logged but
                                // never added as markers by this branch.
                                if (!(tunnelId == "WHT" || tunnelId == "CHT" || tunnelId == "EHT")) {
                                    UiHelper.logDebug("added data = $tunnelId")
                                    // The group's position picks the collection: entries of group
                                    // 0 go to tunnel and entries of group 1 go to tunnelMajor.
                                    // Entries of groups 2 and later are parsed but not added
                                    // anywhere.
                                    if (i == 0) {
                                        TunnelMarkers.tunnel.addMarker(
                                            MapStop(
                                                tunnelId, tunnelLat, tunnelLng,
                                                LatLng(0.0, 0.0), tunnelName
                                            )
                                        )
                                    } else if (i == 1) {
                                        TunnelMarkers.tunnelMajor.addMarker(
                                            MapStop(
                                                tunnelId, tunnelLat, tunnelLng,
                                                LatLng(0.0, 0.0), tunnelName
                                            )
                                        )
                                    }
                                }
                                j++
                            }
                            i++
                        }
                    }
                    // The updater runs after a complete parse, even when the array was empty. It
                    // does not run when an exception ends the parse.
                    val updater = target as ParkingVisibilityUpdater
                    updater()
                } catch (e: JSONException) {
                    UiHelper.logDebug(e.toString())
                    UiHelper.logDebug(s)
                    // A parse failure records 2 under "Tunnel" in the shared defaults, and a
                    // timeout records 1. These are the only outcomes this branch leaves besides
                    // the markers.
                    Main.trafficTypeDefaults.put("Tunnel", 2)
                } catch (e: TimeoutException) {
                    UiHelper.logDebug(e.toString())
                    UiHelper.logDebug(s)
                    Main.trafficTypeDefaults.put("Tunnel", 1)
                }
            }

            4 -> {
                // The cast of the list is unchecked for its element type, so a wrong element type
                // only fails when the loop reads it.
                val data = p1 as List<Overlay>
                SharedHelpers.logInt(data.size, "ON STREET MARKER CNT =")
                for (layerList in data) {
                    SpecialEffectsUtils.logConcat("ON STREET MARKER TYPE =", layerList.type)
                    UiHelper.logDebug("ON STREET MARKER SIZE =" + layerList.markers.size)
                    UiHelper.logDebug("ON STREET MARKER SIZE =10")
                    UiHelper.logDebug("ON STREET MARKER SIZE CURRENT ZOOM=" + index)
                    // Each overlay's markers are added before its layer type is made visible. The
                    // controller is cast inside the loop, so an empty list never touches target.
                    val controller = target as MapOverlayController
                    controller.addMarkerList(layerList)
                    controller.setLayerVisible(layerList.type, true)
                }
            }

            5 -> {
                val s = p1 as String
                try {
                    UiHelper.logDebug("getCrossHarbourTunnelLoc result >>> $s")
                    // Same input shape as branch 3, but no IDs are filtered out, and DIR decides
                    // where each entry goes.
                    val dataJA = JSONArray(s)
                    if (dataJA.length() > 0) {
                        var i = 0
                        while (i < dataJA.length()) {
                            val dataItem = dataJA.get(i) as JSONObject
                            val locJA = dataItem.getJSONArray("LOCS")
                            UiHelper.logDebug("zoomLv:$index")
                            var j = 0
                            while (j < locJA.length()) {
                                val locItem = locJA.get(j) as JSONObject
                                val tunnelId = locItem.getString("ID")
                                val tunnelName: String
                                // Language selection matches branch 3: "EN", then "SC", and any
                                // other code uses NAME_TC.
                                if (Main.languageCode == "EN") {
                                    tunnelName = locItem.getString("NAME_EN")
                                } else {
                                    if (Main.languageCode == "SC") tunnelName =
                                        locItem.getString("NAME_SC") else tunnelName =
                                        locItem.getString("NAME_TC")
                                }
                                val tunnelLat = locItem.getDouble("LAT")
                                val tunnelLng = locItem.getDouble("LNG")
                                val tunnelDir = locItem.getString("DIR")

                                UiHelper.logDebug("Data: $tunnelId|$tunnelName|$tunnelLat|$tunnelLng|$tunnelDir")

                                // Direction takes precedence over group position. An entry with
                                // DIR "HK" goes to crossHarbourTunnelToHK and "KL" goes to
                                // crossHarbourTunnelToKL, whatever group it is in. For example, a
                                // "KL" entry in group 0 never reaches crossHarbourTunnel. Other
                                // directions fall back to group 0 or group 1, and entries of later
                                // groups are dropped.
                                if (tunnelDir == "HK") {
                                    CrossHarbourTunnelMarkers.crossHarbourTunnelToHK.addMarker(
                                        MapMarker(
                                            tunnelId, tunnelLat, tunnelLng,
                                            LatLng(0.0, 0.0), tunnelName
                                        )
                                    )
                                } else if (tunnelDir == "KL") {
                                    CrossHarbourTunnelMarkers.crossHarbourTunnelToKL.addMarker(
                                        MapMarker(
                                            tunnelId, tunnelLat, tunnelLng,
                                            LatLng(0.0, 0.0), tunnelName
                                        )
                                    )
                                } else if (i == 0) {
                                    CrossHarbourTunnelMarkers.crossHarbourTunnel.addMarker(
                                        MapMarker(
                                            tunnelId, tunnelLat, tunnelLng,
                                            LatLng(0.0, 0.0), tunnelName
                                        )
                                    )
                                } else if (i == 1) {
                                    CrossHarbourTunnelMarkers.crossHarbourTunnelMajor.addMarker(
                                        MapMarker(
                                            tunnelId, tunnelLat, tunnelLng,
                                            LatLng(0.0, 0.0), tunnelName
                                        )
                                    )
                                }

                                j++
                            }
                            i++
                        }
                    }
                    // As in branch 3, the updater runs only after the whole array parsed without
                    // an exception.
                    var _this = target as ParkingVisibilityUpdater
                    _this()
                } catch (e: JSONException) {
                    UiHelper.logDebug(e.toString())
                    UiHelper.logDebug(s)
                    // Failure codes use the "CrossHarbourTunnel" key: 2 for bad JSON and 1 for a
                    // timeout.
                    Main.trafficTypeDefaults.put("CrossHarbourTunnel", 2)
                } catch (e: TimeoutException) {
                    UiHelper.logDebug(e.toString())
                    UiHelper.logDebug(s)
                    Main.trafficTypeDefaults.put("CrossHarbourTunnel", 1)
                }
            }

            6 -> {
                // Here index is the position of the leg in the presenter's legInfoList whose
                // "Time" entry this response fills in.
                val response:String = p1 as String
                val p2PContentView:RouteSearchP2PDetailPresenter = target as RouteSearchP2PDetailPresenter;
                try {
                    UiHelper.logDebug("p2p detail>>>>> start 1: " + response)
                    // The literal "TIMEOUT" replaces the leg's time with the no-connection text
                    // and refreshes the remarks at once, so none of the JSON parsing below runs.
                    if (response == "TIMEOUT") {
                        (p2PContentView.legInfoList.get(index) as MutableMap<String, Any>) .put("Time", p2PContentView.context.getString(R.string.remark_display_no_connection))

                        p2PContentView.routeSearchP2PContentView.showExtraRemarks(
                            p2PContentView.routeArray.length(),
                            p2PContentView.legInfoList as ArrayList<HashMap<String, Any>>
                        )
                        return
                    }
                    UiHelper.logDebug("p2p detail>>>>> start 2: " + JSONArray(response))
                    // Only a JSON array is treated as data, and only its first element is used. An
                    // empty array leaves the leg unchanged and skips the refresh.
                    if (response.trim().startsWith("[")) {
                        val resArr:JSONArray  = JSONArray(response)

                        if (resArr.length() > 0) {
                            val retData:JSONObject  = resArr.getJSONObject(0)
                            // ETA_DATA holds JSON as a string, so it is read with getString and
                            // parsed a second time.
                            val etaArr:JSONArray  = JSONArray(retData.getString("ETA_DATA"))
                            var etaMtrArr:JSONArray  = JSONArray()
                            val remarkDisplay:String  = retData.getString("REMARK_DISPLAY")
                            UiHelper.logDebug("p2p detail>>>>> mtr 1: " + retData)

                            var hasMtr:Boolean  = false
                            // ETA_MTR is optional and may be the text "null". hasMtr becomes true
                            // only when it is an object carrying an "ETA" array, and that array
                            // then supplies one platform entry for each ETA entry.
                            if (retData.has("ETA_MTR")) {
                                if (retData.getString("ETA_MTR") != "null") {
                                    val etaMtrObj:JSONObject  = retData.getJSONObject("ETA_MTR")
                                    if (retData.getString("ETA_MTR") == "null" ||
                                        etaMtrObj.length() != 0
                                    ) {
                                        if (etaMtrObj.has("ETA")) {
                                            etaMtrArr = etaMtrObj.getJSONArray("ETA")
                                            hasMtr = true
                                        }
                                    }
                                }
                            }
                            var etaRemark:String  = ""
                            // Light rail legs use only the first ETA entry. Its remark is wrapped
                            // as " (remark)" unless it is empty, "null" or "0". For example,
                            // COUNTDOWN_TIME "3" with REMARK "Delay" gives ETA text + " 3 " +
                            // minutes text + "  (Delay)". When REMARK_ONLY is not "N", the wrapped
                            // or emptied remark is used alone.
                            if (retData.getString("COMPANY_CODE") == "LRT") {
                                val i:JSONObject  = etaArr.getJSONObject(0)
                                val s:String  = i.getString("COUNTDOWN_TIME")
                                var remark:String  = i.getString("REMARK")
                                val remarkOnly:String  = i.getString("REMARK_ONLY")
                                UiHelper.logDebug("ETA LRT res >>>> $remark || $s")
                                if (remark.length > 0 && remark != "null" && remark != "0") remark =
                                    " (" + remark + ")" else remark = ""
                                if (remarkOnly == "N") {
                                    etaRemark =
                                        (p2PContentView.context.getString(R.string.general_ETA)
                                                + " " + s + " " + p2PContentView.context.getString(R.string.general_mins)
                                                + " " + remark)
                                } else {
                                    etaRemark = remark
                                }
                            } else {
                                var isMtrMultiPlatform:Boolean  = false
                                var isMtrMultiPlatformDest:Boolean  = false
                                // The platform flags are computed only for MTR legs that have
                                // ETA_MTR data, and they stay false for every other company. The
                                // two helpers receive the same line, sequence and stop IDs from
                                // MTR_STOP.
                                if (retData.getString("COMPANY_CODE") == "MTR" && hasMtr) {
                                    val mtrStopObj:JSONObject  = retData.getJSONObject("MTR_STOP")
                                    isMtrMultiPlatform =
                                        UiHelper.isMtrMultiPlatformStr(
                                            mtrStopObj.getString("LineId"),
                                            mtrStopObj.getString("LineSeq"),
                                            mtrStopObj.getString("StopId")
                                        )
                                    isMtrMultiPlatformDest =
                                        UiHelper.isMtrMultiPlatform(
                                            mtrStopObj.getString("LineId"),
                                            mtrStopObj.getString("LineSeq"),
                                            mtrStopObj.getString("StopId")
                                        )
                                }

                                // Each ETA entry becomes one text piece, and the pieces are
                                // accumulated into etaRemark by the join at the end of the loop.
                                // An empty ETA_DATA array leaves etaRemark empty.
                                for (j in 0..<etaArr.length()) {
                                    val i:JSONObject  = etaArr.getJSONObject(j)
                                    var remark:String  = i.getString("REMARK")
                                    val actual_time:String  = i.getString("ACTUAL_TIME")
                                    val s:String  = i.getString("COUNTDOWN_TIME")
                                    val remarkOnly:String  = i.getString("REMARK_ONLY")
                                    UiHelper.logDebug("ETA PARAM res >>>> " + remark + " || " + actual_time + " || " + s)
                                    var value:String
                                    if (remarkOnly == "N") {
                                        var specificMulPtfInfo:String  = ""
                                        var specificMulPtfInfoDest:String  = ""
                                        if (isMtrMultiPlatform) {
                                            // Platform data is read at the same index j as the ETA
                                            // entry. If ETA_MTR has fewer entries, this throws
                                            // JSONException, and the leg is then neither updated
                                            // nor refreshed.
                                            val platformObj:JSONObject =
                                                etaMtrArr.getJSONObject(j)
                                            val platformInfo:String =
                                                "(" + p2PContentView.context.getString(R.string.mtr_platform) + platformObj.getString("PLATFORM") + ")"
                                            // English output puts a space between the platform
                                            // label and the number, and other languages use the
                                            // compact platformInfo form. Both are followed by "
                                            // (destination)".
                                            specificMulPtfInfo =
                                                " " + (if (Main.languageCode == "EN")
                                                    "(" + p2PContentView.context.getString(R.string.mtr_platform)
                                                            + " " + platformObj.getString("PLATFORM") + ")"
                                                else platformInfo) + " (" + platformObj.getString("DEST") + ")"
                                        }

                                        if (isMtrMultiPlatformDest) {
                                            specificMulPtfInfoDest =
                                                ("(" + etaMtrArr.getJSONObject(j).getString("DEST") + ")")
                                        }

                                        value =
                                            actual_time + specificMulPtfInfo + specificMulPtfInfoDest
                                        // Unlike the light rail branch, a remark of "0" is still
                                        // appended here, and only an empty remark or "null" is
                                        // dropped.
                                        if (remark.length > 0 && remark != "null") value = value + "(" + remark + ")"
                                    } else {
                                        value = remark
                                    }

                                    // Entries are joined with ", "; the ETA prefix goes on the complete text
                                    if (j != 0) value = etaRemark + ", " + value
                                    // With two entries "10:05" and "10:12": at j=0 etaRemark
                                    // becomes "10:05". At j=1 the value becomes "10:05, 10:12",
                                    // and because that is the last entry, the ETA text is prefixed
                                    // with no space. A single entry is both first and last, so it
                                    // gets the prefix directly.
                                    etaRemark = if (j == etaArr.length() - 1)
                                        p2PContentView.context.getString(R.string.general_ETA) + value else value
                                }
                            }
                            UiHelper.logDebug("ETA PARAM res >>>> $etaRemark")

                            // The computed ETA text wins. Otherwise the response's REMARK_DISPLAY
                            // is used, and an empty string is stored when both are empty.
                            if (etaRemark.length > 0) {
                                (p2PContentView.legInfoList.get(index) as MutableMap<String, Any>) .put("Time", etaRemark)
                            } else if (remarkDisplay != "") {
                                ((p2PContentView.legInfoList.get(index) as MutableMap<String, Any>) .put("Time", remarkDisplay))
                            } else {
                                ((p2PContentView.legInfoList.get(index) as MutableMap<String, Any>) .put("Time", ""))
                            }
                            UiHelper.logDebug("p2p detail>>>>> legInfoList[$index]")
                            // The remarks view is refreshed with the route length and the whole
                            // leg list after every successful update, so it always sees the leg
                            // just written.
                            p2PContentView.routeSearchP2PContentView.showExtraRemarks(
                                p2PContentView.routeArray.length(),
                                p2PContentView.legInfoList as ArrayList<HashMap<String, Any>>
                            )
                        }
                    }
                } catch (e: JSONException) {
                    // A malformed response is only logged. The leg's previous "Time" value stays,
                    // and the remarks are not refreshed.
                    Helpers.logJsonException("p2p detail>>>>> Exception = ", e)
                }
                return
            }

            else -> {
                // Any caseIndex outside 0 to 6 ends up here. It records the EtaRequest's retry
                // counter and uses index as the retry timeout array length.
                val key = p1 as CrashlyticsKeys
                key.setInt((target as EtaRequest).retryCounter, "retryCounter")
                key.setInt(index, "etaRetryTimeoutArrLength")
            }
        }
    }
}
