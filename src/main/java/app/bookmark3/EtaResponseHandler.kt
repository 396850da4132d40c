/*
 * Parses a response string and writes the results into the JSON object given at construction, then
 * refreshes one adapter. Mode 0 reads a car park vacancy array into "ETA" and "Img" and refreshes
 * the car park adapter. Any other mode reads a stop ETA list into "ETA", "REMARK_MESSAGE" and
 * "ETA_ERROR" and refreshes the route stop adapter. The object is changed in place. In mode 0 a
 * JSON error is only logged, while other modes record it as "ETA_ERROR" "Y".
 */
package app.bookmark3

import android.os.Build
import app.util2.UiHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class EtaResponseHandler(
    private val controller: BookmarkView,
    private val carParkObject: JSONObject,
    private val mode: Int
) : (String) -> Unit {
    override fun invoke(response: String) {
        when (mode) {
            0 -> {
                try {
                    // This log line prints the raw response before the SDK-specific strip.
                    UiHelper.logDebug("getcarparkdetail3 res >>>> $response")
                    val etaArray: JSONArray = if (Build.VERSION.SDK_INT >= 31) {
                        JSONArray(response)
                    } else {
                        JSONArray(response.replace("\\", ""))
                    }
                    val count = etaArray.length()
                    var etaText = ""
                    var imgName = ""
                    var evFlag = 0
                    var offFlag = 0
                    // Each non-EV entry whose data is not the string "null" overwrites etaText and
                    // imgName, so the last such entry wins. For example, entries giving "A" and
                    // then "B" leave imgName as "B".
                    for (index in 0 until count) {
                        val item = etaArray.getJSONObject(index)
                        if (item.getString("carparkVacancyType") != "P_EV_MC") {
                            if (item.getString("data") != "null") {
                                val data = item.getJSONObject("data")
                                etaText = data.getString("text")
                                imgName = data.getString("markerImg")
                            }
                        } else if (item.getString("data") != "null") {
                            // EV entries either supply the marker or add suffixes to it
                            val markerImg = item.getJSONObject("data").getString("markerImg")
                            // The flags are never reset inside the loop, so once an EV or OFF
                            // marker has been seen, every later EV entry adds the suffix again
                            // when imgName is already set.
                            if (markerImg.indexOf("EV") >= 0) {
                                evFlag = 1
                            }
                            if (markerImg.indexOf("OFF") >= 0) {
                                offFlag = 1
                            }
                            // If an EV entry comes first, its marker becomes imgName, and a later
                            // non-EV entry with data replaces it.
                            if (imgName == "") {
                                imgName = markerImg
                            } else {
                                if (evFlag == 1) {
                                    imgName = "${imgName}_EV"
                                }
                                if (offFlag == 1) {
                                    imgName = "${imgName}_OFF"
                                }
                            }
                        }
                    }
                    // When no entry carried data, both keys are written as empty strings.
                    carParkObject.put("ETA", etaText)
                    carParkObject.put("Img", imgName)
                    controller.carParkAdapter.refresh()
                } catch (e: JSONException) {
                    UiHelper.logDebug("Exception = $e")
                }
            }
            else -> {
                try {
                    UiHelper.logDebug("ETA PARAM res >>>> ${JSONArray(response)}")
                    // Only a response that starts with "[" after trimming is processed. Any
                    // JSONException raised in this block, including the parse in the log line
                    // above, goes to the catch below.
                    if (response.trim().toString().startsWith("[")) {
                        val etaList = JSONArray(response)
                        // An empty list changes nothing and triggers no refresh.
                        if (etaList.length() > 0) {
                            val firstItem = etaList.getJSONObject(0)
                            val etaArray = JSONArray(firstItem.getString("ETA_DATA"))
                            val remarkDisplay = firstItem.getString("REMARK_DISPLAY")
                            var etaText = ""
                            for (index in 0 until etaArray.length()) {
                                val etaItem = etaArray.getJSONObject(index)
                                val remark = etaItem.getString("REMARK")
                                var remarkText = ""
                                if (remark.length > 0 && remark != "null") {
                                    remarkText = " ($remark)"
                                }
                                val actualTime = etaItem.getString("ACTUAL_TIME")
                                etaItem.getString("COUNTDOWN_TIME")
                                // Times are joined with a leading separator. For example, "10:05"
                                // with no remark and then "10:15" with remark "Late" give ",
                                // 10:05, 10:15 (Late)".
                                etaText += ", $actualTime$remarkText"
                            }
                            // Drop the leading ", " separator
                            if (etaText.length > 0) {
                                carParkObject.put("ETA", etaText.substring(2))
                            }
                            // The remark message is stored only when there are no ETA entries and
                            // the display remark is not empty.
                            if (etaArray.length() == 0 && remarkDisplay != "") {
                                carParkObject.put("REMARK_MESSAGE", remarkDisplay)
                            }
                            // A successful parse clears any earlier error flag on the same object.
                            carParkObject.put("ETA_ERROR", "N")
                            controller.routeStopAdapter.refresh()
                        }
                    }
                } catch (e: JSONException) {
                    // The error flag is set and the list is still refreshed, so the failure can
                    // show in the row.
                    carParkObject.put("ETA_ERROR", "Y")
                    controller.routeStopAdapter.refresh()
                }
            }
        }
    }
}
