/*
 * Handles one server reply of incident or notice data. It parses a JSON array into rows keyed by
 * position, checks whether they differ from the rows held before, and only then rewrites the
 * matching SQLite table and the in-memory copy in Main. Being a one-argument function object, it
 * can be passed wherever a (String) -> Unit callback is expected. Its state lives in Ref boxes and
 * a map shared with whoever built it: dataFields and resultFields describe how each row is built,
 * originalMap holds the earlier rows, and updateMap and changed are reset and refilled on each
 * non-empty reply, so the builder can read them afterwards.
 */
package app.util2

import app.ui.SpecialEffectsUtils
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref
import app.text.SharedHelpers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * dataFields[i] names a key in each built row and resultFields[i] says where its value comes from,
 * so resultFields must be at least as long as dataFields; responseRef appears only in the
 * empty-result log.
 */
class ResponseHandler(
    val responseRef: Ref.ObjectRef<String>,
    val updateMap: HashMap<String, JSONObject>,
    val changed: Ref.BooleanRef,
    val dataFields: Ref.ObjectRef<Array<String>>,
    val resultFields: Ref.ObjectRef<Array<String>>,
    val originalMap: Ref.ObjectRef<HashMap<String, JSONObject>>,
    val type: String,
    val activity: MainActivity
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(response: String) {
        // Empty text or "{}" counts as no data: the method logs and returns without clearing
        // updateMap or touching changed, so the earlier result stays.
        response.trim().toString().let { trimmed ->
            if (trimmed == "" || trimmed == "{}") {
                UiHelper.logDebug("[etraffic] " + responseRef.element + " empty result")
            } else {
                // Reset before parsing so rows and the change flag from an earlier reply don't
                // carry over into this one.
                updateMap.clear()
                changed.element = false
                try {
                    // A reply that is not a JSON array, such as a single object, throws here and
                    // ends in the catch below.
                    val jsonArray = JSONArray(response)
                    val length = jsonArray.length()
                    var i = 0
                    // A row missing a field throws JSONException, which ends the loop, and then
                    // nothing is stored.
                    while (i < length) {
                        val element = jsonArray.getJSONObject(i)
                        val response = JSONObject()
                        // Each data field is filled by its spec: "#text" stores text without the
                        // '#', "@noticeDate" derives a date, any other "@" spec is stored as is,
                        // and a plain name copies that field of the server row.
                        dataFields.element.indices.step(1).forEach { index ->
                            if (resultFields.element[index].startsWith("#")) {
                                // For example, "#abc" stores "abc".
                                response.put(dataFields.element[index], resultFields.element[index].substring(1))
                            } else if (resultFields.element[index].startsWith("@")) {
                                if (resultFields.element[index] == "@noticeDate") {
                                    // The text before the first '-' is trimmed and cut at the
                                    // first space, so "A B - C D" gives "A" before UiHelper
                                    // normalizes it.
                                    val noticeDate = element.getString("effective_period").split("-")[0].trim().split(" ")[0]
                                    response.put(dataFields.element[index], UiHelper.normalizeDateString(noticeDate))
                                } else {
                                    // For example, "@x" is stored as the literal "@x".
                                    response.put(dataFields.element[index], resultFields.element[index])
                                }
                            } else {
                                // Android's getString turns a non-string value into text, so a
                                // number 12 is stored as "12".
                                response.put(dataFields.element[index], element.getString(resultFields.element[index]))
                            }
                        }
                        // Keys are "0", "1" and so on by array position, and originalMap is
                        // matched by these same keys.
                        updateMap.put(i.toString(), response)
                        i++
                    }
                } catch (e: JSONException) {
                    // Returning skips the comparison and all writes; updateMap keeps only the rows
                    // built before the failing one, and changed stays false.
                    Helpers.logJsonException("Exception = ", e)
                    return
                }
                SharedHelpers.logIntPair(
                    originalMap.element.size,
                    "PREPARE DATA ORI SIZE =",
                    updateMap.size,
                    "|| UPDATE SIZE =",
                )

                // The field check runs only when the counts match; any count difference alone
                // marks a change, for example 3 old rows against 4 new ones.
                if (originalMap.element.size == updateMap.size) {
                    for ((key, json) in updateMap) {
                        if (originalMap.element.containsKey(key)) {
                            SpecialEffectsUtils.logConcat("PREPARE DATA ORI CONTAIN = ", key)
                            // Fields are compared as strings; the first difference marks a change
                            // and leaves this row, while the outer loop still visits the remaining
                            // rows.
                            for (j in dataFields.element) {
                                UiHelper.logDebug("PREPARE DATA ORI VALUE = " + json.getString(j))
                                if (json.getString(j) != originalMap.element[key]!!
                                        .getString(j)
                                ) {
                                    Helpers.logConcat(
                                        "PREPARE DATA ORI VALUE =",
                                        json.getString(j),
                                        "|| UPDATE VALUE =",
                                        originalMap.element[key]!!.getString(j),
                                    )
                                    changed.element = true
                                    break
                                }
                            }
                        } else {
                            // A key missing from the old rows marks a change and stops the whole
                            // comparison.
                            SpecialEffectsUtils.logConcat("PREPARE DATA ORI WITHOUT = ", key)
                            changed.element = true
                            break
                        }
                    }
                } else {
                    changed.element = true
                }

                if (changed.element) {
                    // Types other than INCIDENT and NOTICE write nothing, even when changed is
                    // true.
                    if (type == "INCIDENT") {
                        // The loading dialog covers the table rewrite and is dismissed once the
                        // in-memory copy is replaced.
                        Helpers.showLoadingDialog(activity, R.string.general_loading, "getString(R.string.general_loading)", activity.loadingDialog, true)
                        // The table is emptied before refilling, so it ends up holding exactly
                        // this reply's rows.
                        UiHelper.executeSql("DELETE FROM etraffic_incident", null)

                        updateMap.entries.withIndex().forEach {
                            val json = it.value.value
                            // There is one single-entry map per placeholder, in the INSERT's
                            // column order, and the last value is the entry's position in
                            // updateMap's iteration, stored as sort_order. Every field read here
                            // must be one of dataFields, since each row holds only those keys.
                            val param: ArrayList<HashMap<Char, String>> = arrayListOf(
                                hashMapOf('s' to json.getString("id")),
                                hashMapOf('s' to json.getString("incident_id")),
                                hashMapOf('s' to json.getString("title")),
                                hashMapOf('s' to json.getString("content")),
                                hashMapOf('s' to json.getString("incidentType")),
                                hashMapOf('s' to json.getString("incidentDate")),
                                hashMapOf('s' to json.getString("incidentTime")),
                                hashMapOf('s' to json.getString("lat")),
                                hashMapOf('s' to json.getString("lng")),
                                hashMapOf('s' to json.getString("max_lat")),
                                hashMapOf('s' to json.getString("max_lng")),
                                hashMapOf('s' to json.getString("min_lat")),
                                hashMapOf('s' to json.getString("min_lng")),
                                hashMapOf('s' to json.getString("titleWa")),
                                hashMapOf('s' to json.getString("speech")),
                                hashMapOf('s' to it.index.toString()),
                            )
                            // The row fields lng, max_lng and min_lng go into the columns lon,
                            // max_lon and min_lon.
                            UiHelper.executeSql("INSERT INTO etraffic_incident (iId, incidentId, title, content, incidentType, incidentDate, incidentTime,lat,lon,max_lat,max_lon,min_lat,min_lon,titleWa,speech,sort_order) VALUES (? ,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?,?)", param)
                        }
                        // A copy is stored because updateMap is cleared on the next non-empty
                        // reply; the row objects inside are still shared.
                        Main.incidentHashMap = HashMap(updateMap)
                        // Dismissed only if the dialog is still showing.
                        activity.loadingDialog.run { if (isShowing) this.dismiss() }
                        // Reload the news list only while it is on screen
                        if (activity.currentPage == "Traffic News") {
                            activity.oblaLioPage.reloadList()
                        }
                    } else if (type == "NOTICE") {
                        // Notices are rewritten the same way as incidents, but with no loading
                        // dialog.
                        UiHelper.executeSql("DELETE FROM etraffic_notice", null)
                        updateMap.entries.withIndex().forEach { (_, obj) ->
                            val json = obj.value
                            // Six values fill the six placeholders, in column order.
                            val param: ArrayList<HashMap<Char, String>> = arrayListOf(
                                hashMapOf('s' to json.getString("id")),
                                hashMapOf('s' to json.getString("title")),
                                hashMapOf('s' to json.getString("type")),
                                hashMapOf('s' to json.getString("date")),
                                hashMapOf('s' to json.getString("period")),
                                hashMapOf('s' to json.getString("region")),
                            )
                            UiHelper.executeSql("INSERT INTO etraffic_notice (noticeId, title, type, date, period, region) VALUES (?, ?, ?, ?, ?, ?)", param)
                        }
                        // A copy, for the same reason as the incident map above.
                        Main.noticeHashMap = HashMap(updateMap)
                        if (activity.currentPage == "Traffic News") {
                            activity.oblaLioPage.reloadList()
                        }
                    }
                } else {
                    UiHelper.logDebug("PREPARE DATA NO UPDATE FOR $type")
                }
                // Logged for each parsed reply, whether or not anything changed.
                UiHelper.logDebug("PREPARE DATA FINISH FOR $type")

            }
        }
    }
}
