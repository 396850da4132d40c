/*
 * Turns a JSON array of MTR line records into the shared line map and the MTR rows of the mynews
 * table. Each record's line_code becomes a key mapped to its EN, TC and SC names, and the table is
 * then rewritten from that map.
 */
package com.galbefen

import org.json.JSONArray
import org.json.JSONException

internal object MtrLinesResultHandler : (String) -> Unit {
    override fun invoke(it: String) {
        AppHelper.log("MainActivity", "MTR LINES RESULT >>>> " + it.toString())
        try {
            // An empty response skips all work, so the map and table keep their old lines.
            if (it.length > 0) {
                // Lines are parsed into a separate map first, so a JSONException leaves both the
                // map and the table with their old lines.
                val parsed = LinkedHashMap<String, LinkedHashMap<String, String>>()
                val jsonarray = JSONArray(it)
                val jsonarray_len = jsonarray.length()
                // An empty array still clears the map and deletes every MTR row.
                for (i in 0..jsonarray_len - 1) {
                    val map = LinkedHashMap<String, String>()
                    val jsonobj = jsonarray.getJSONObject(i)
                    map.put("EN", jsonobj.getString("name_en"))
                    map.put("TC", jsonobj.getString("name_tc"))
                    map.put("SC", jsonobj.getString("name_sc"))
                    // A repeated line_code overwrites the earlier names but keeps the first key's
                    // position in the ordered map.
                    parsed.put(jsonobj.getString("line_code"), map)
                }
                Main.mtrLines().clear()
                Main.mtrLines().putAll(parsed)

                // Deleting before inserting leaves the table holding exactly the map's current
                // lines.
                AppHelper.execute("DELETE FROM mynews WHERE type='MTR'", null)
                for ((key, value) in Main.mtrLines()) {
                    val mtrOpt = Main.mtrLines()[key]
                    AppHelper.execute("INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('MTR', ?, ?, ?, ?, 0)", arrayListOf(hashMapOf('s' to key),
                            hashMapOf('s' to mtrOpt!!["EN"]!!),
                            hashMapOf('s' to mtrOpt!!["TC"]!!),
                            hashMapOf('s' to mtrOpt!!["SC"]!!)
                    ))
                }

                AppHelper.log("MainActivity", "MTR LINE >>> " + Main.mtrLines().toString())
            }
        } catch (e: JSONException) {
            AppHelper.log("MainActivity", "Exception = " + e.toString())
        }
    }
}
