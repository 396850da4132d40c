/*
 * Polls an API for the incident or notice list and builds rows from each item using the paired
 * dataField and resultField arrays. It pushes the rows to the activity only when they differ from
 * the data it currently holds. run first copies the current map for the type, then fetches; the
 * callback rebuilds the caller-owned updates map and compares it with that copy. A size
 * difference, a missing key or any differing field sets changed.
 */
package com.galbefen

import api.ApiClient
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UpdateCheckTask(
    private val type: String,
    private val apiName: String,
    private val requestParam: String,
    private val dataField: Array<String>,
    private val resultField: Array<String>,
    private val updates: HashMap<String, JSONObject>,
    private val activity: MainActivity
    ) {
    /**
     * Assigned only for INCIDENT or NOTICE, so type must be one of these before the comparison
     * reads it.
     */
    lateinit var oriHashMap: HashMap<String, JSONObject>
    /**
     * Reset on each non-empty response, then set by the first difference found.
     */
    var changed: Boolean = false

    suspend fun run() {
        AppHelper.log("MainActivity", "[fix bug] checkUpdate updateRunnable " + this.type)
        // Nothing is fetched unless the helper is ready and the activity is active.
        if (!AppHelper.isReady() || !MainActivity.isActive()) return

        AppHelper.log("MainActivity", "PREPARE DATA IN SCOPE FOR " + this.type)
        // The copy is taken before the request, so the comparison is against the data as it was
        // when the check began.
        if (this.type == "INCIDENT") {
            oriHashMap = HashMap<String, JSONObject>(Main.incidentMap())
        } else if (this.type == "NOTICE") {
            oriHashMap = HashMap<String, JSONObject>(Main.noticeMap())
        }

        val data = JSONObject()
        data.put("lang", Main.language())
        ApiClient.fetch(this.activity, this.apiName, this.requestParam, data) { it ->
            if (it.trim().isEmpty() || it.trim() == "{}") {
                // Blank or "{}" responses return before updates is cleared, leaving the previous
                // updates and changed untouched.
                AppHelper.log("MainActivity", "[etraffic] " + this.requestParam + " empty result");
                return@fetch
            }

            this.updates.clear()
            this.changed = false
            try {
                val items = JSONArray(it)
                val length = items.length()
                for (i in 0 until length) {
                    val item = items.getJSONObject(i)
                    val row = JSONObject()
                    // resultField is read at the same index, so it needs at least as many entries
                    // as dataField. A leading "#" stores the rest literally, for example "#red"
                    // stores "red". Any "@" value other than "@noticeDate" is stored as is.
                    // Otherwise the entry names a field of the item.
                    for (j in this.dataField!!.indices) {
                        val resultStr = this.resultField[j]
                        if (resultStr.startsWith("#")) {
                            row.put(this.dataField[j], resultStr!!.substring(1))
                        } else if (resultStr.startsWith("@")) {
                            // Takes the text before the first "-", trims it and keeps the part
                            // before the first space, so "A B - C" passes "A" to formatDate.
                            if (resultStr == "@noticeDate") {
                                row.put(
                                    this.dataField[j],
                                    AppHelper.formatDate(
                                        item.getString("effective_period").split("-")[0].trim()
                                            .split(" ")[0]
                                    )
                                )
                            } else {
                                row.put(this.dataField[j], resultStr)
                            }
                        } else {
                            // A missing field throws JSONException, which ends the callback below
                            // without notifying the activity.
                            row.put(this.dataField[j], item.getString(resultField[j]))
                        }
                    }
                    // Rows are keyed by position as a string ("0", "1", ...), so the comparison
                    // matches old and new entries by those keys.
                    this.updates.put(i.toString(), row)
                }
            } catch (e: JSONException) {
                AppHelper.log("MainActivity", "Exception = " + e)
                return@fetch
            }

            AppHelper.log("MainActivity", "PREPARE DATA ORI SIZE =" + this.oriHashMap.size + "|| UPDATE SIZE =" + this.updates.size)

            // Only equal sizes need a field-by-field check; for example, 3 old rows against 4 new
            // ones counts as changed immediately.
            if (this.oriHashMap.size == this.updates.size) {
                for ((key, value) in this.updates) {
                    if (this.oriHashMap.containsKey(key)) {
                        AppHelper.log("MainActivity", "PREPARE DATA ORI CONTAIN = " + key)
                        // compare each detail
                        for (j2 in this.dataField!!.indices) {
                            val key2 = this.dataField[j2]
                            AppHelper.log("MainActivity", "PREPARE DATA ORI VALUE = " + value.getString(key2))
                            // This break only leaves the field loop; the outer loop still visits
                            // the remaining rows after changed is set.
                            if (value.getString(key2) != this.oriHashMap.get(key)!!.getString(key2)) {
                                AppHelper.log("MainActivity", "PREPARE DATA ORI VALUE =" + value.getString(key2) + "|| UPDATE VALUE =" + this.oriHashMap.get(key)!!.getString(key2))
                                this.changed = true
                                break
                            }
                        }
                    } else {
                        AppHelper.log("MainActivity", "PREPARE DATA ORI WITHOUT = " + key)
                        this.changed = true
                        // A key absent from the copy ends the whole comparison.
                        break
                    }
                }
            } else {
                this.changed = true
            }

            // Only INCIDENT and NOTICE are forwarded, and the activity receives the updates map
            // itself.
            if (this.changed) {
                if (this.type == "INCIDENT") {
                    this.activity.updateIncidents(updatedData = this.updates)
                } else if (this.type == "NOTICE") {
                    this.activity.updateNotices(updatedData = this.updates)
                }
            } else {
                AppHelper.log("MainActivity", "PREPARE DATA NO UPDATE FOR " + this.type)
            }
            AppHelper.log("MainActivity", "PREPARE DATA FINISH FOR " + this.type)
            return@fetch
        }
    }
}
