/*
 * Runs on the UI thread to apply a car park vacancy response to a bookmark. It parses the response
 * as a JSON array, writes the marker text, marker image and last update time into the bookmark's
 * JSONObject, stores that object in the adapter's car park data map under the key, and rebinds the
 * holder. A JSONException is logged and ends the update without rebinding.
 */
package app.bookmark2

import android.os.Build
import app.util2.Helpers
import app.util2.UiHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

// Applies a car park vacancy response to the bookmark's data and view.
class BookmarkUpdateTask(
    val owner: BookmarkAdapter,
    val requestId: Int,
    val key: String,
    val response: String,
    val dataJson: JSONObject,
    val holder: BookmarkViewHolder,
) : java.lang.Runnable {
    override fun run() {
        UiHelper.logDebug("[getcarparkBookmark] etaRequest getcarparkBookmark call back [" + requestId + "]")
        // This is set before parsing, so the key is marked "N" even when the parse fails.
        owner.carParkFinishedMap[key] = "N"
        try {
            UiHelper.logDebug("getcarparkBookmark res >>> $response")
            val res =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    JSONArray(response)
                } else {
                    // Below Android 12 (S), every backslash is stripped from the response before
                    // it is parsed.
                    JSONArray(response.replace("\\", ""))
                }
            // ETA stays "P" unless an entry that is not P_EV_MC carries data.
            var eta = "P"
            var icon = ""
            var isEV = false
            var isOFF = false
            for (i in 0 until res.length()) {
                val item = res.getJSONObject(i)
                if (item.getString("carparkVacancyType") == "P_EV_MC") {
                    if (item.getString("data") != "null") {
                        val data2 = item.getJSONObject("data")
                        val img = data2.getString("markerImg")
                        if (img.indexOf("EV") >= 0) {
                            isEV = true
                        }
                        if (img.indexOf("OFF") >= 0) {
                            isOFF = true
                        }
                        // The EV and OFF flags accumulate across entries. For example, "A"
                        // followed by "B_EV" gives icon "A" and then "A_EV".
                        if (icon == "") {
                            icon = img
                        } else {
                            if (isEV) {
                                icon += "_EV"
                            }
                            if (isOFF) {
                                icon += "_OFF"
                            }
                        }
                    }
                } else {
                    // The string "null" means the entry has no data, so the earlier values are
                    // kept.
                    if (item.getString("data") != "null") {
                        val data = item.getJSONObject("data")
                        dataJson.put("LastUpdateTime", data.getString("last_update_time"))
                        eta = data.getString("markerText")
                        // This overwrites any icon built from earlier P_EV_MC entries.
                        icon = data.getString("markerImg")
                    }
                }
                dataJson.put("ETA", eta)
                dataJson.put("Img", icon)
            }
            // With an empty array, ETA and Img are never written, and the object is stored
            // unchanged.
            owner.carParkDataMap[key] = dataJson
            owner.bindCarParkVacancy(holder, dataJson)
        } catch (e: JSONException) {
            Helpers.logJsonException("Exception = ", e)
        }
    }
}
