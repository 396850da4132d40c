/*
 * Implements one-argument callbacks whose behaviour depends on kind, with a shared instance for
 * each kind kept in the companion object. Kind 1 parses a JSON array of MTR lines into
 * Main.stopCache and then rewrites the MTR rows of the mynews table from that cache. Kind 0 logs a
 * settings result, and kind 3 writes the Main.logEnable flag into a CrashlyticsKeys object. Each
 * call returns Unit.
 */
package app.util2

import app.crash.CrashlyticsKeys
import app.ui.SpecialEffectsUtils
import com.galbefen.Main
import org.json.JSONArray
import org.json.JSONException

class CallbackHandler(val kind: Int) : Function1<Any, Any> {

    companion object {
        /**
         * Callers can pass these ready-made instances, so each kind needs only one object.
         */
        val settingsResultHandler = CallbackHandler(0)
        val mtrLinesHandler = CallbackHandler(1)
        val deeplinkLogHandler = CallbackHandler(2)
        val crashKeysHandler = CallbackHandler(3)
        val booleanHandler = CallbackHandler(4)
    }

    override fun invoke(p1: Any): Any {
        when (kind) {
            0 -> {
                val result = p1 as String
                SpecialEffectsUtils.logConcat("CHECK SETTING appUserSetting Result >>>> ", result)
            }

            1 -> {
                val result = p1 as String
                SpecialEffectsUtils.logConcat("MTR LINES RESULT >>>> ", result)
                try {
                    // An empty result leaves both the cache and the table untouched.
                    if (result.isNotEmpty()) {
                        // Clearing first means lines that are missing from the new result drop out
                        // of the cache.
                        Main.stopCache.clear()
                        var newsArray = JSONArray(result)
                        for (i in 0 until newsArray.length()) {
                            val obj = newsArray.getJSONObject(i)
                            // Entries are keyed by line_code, so a duplicate code keeps the last
                            // object's names. A missing field throws a JSONException, which leaves
                            // the cache partly filled and skips the table rewrite.
                            Main.stopCache[obj.getString("line_code")] = linkedMapOf("EN" to obj.getString("name_en"), "TC" to obj.getString("name_tc"), "SC" to obj.getString("name_sc"))
                        }
                        // All MTR rows are deleted before the reinsert, so the table ends up
                        // holding the cache's entries with aux set to 0.
                        UiHelper.executeSql("DELETE FROM mynews WHERE type='MTR'", null)
                        Main.stopCache.forEach { (key, _) ->
                            UiHelper.executeSql(
                                "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('MTR', ?, ?, ?, ?, 0)",
                                arrayListOf(
                                    hashMapOf('s' to key),
                                    hashMapOf('s' to (Main.stopCache[key] as Map<*, *>)["EN"]!!),
                                    hashMapOf('s' to (Main.stopCache[key] as Map<*, *>)["TC"]!!),
                                    hashMapOf('s' to (Main.stopCache[key] as Map<*, *>)["SC"]!!)
                                )
                            )
                        }
                        UiHelper.logDebug("MTR LINE >>> " + Main.stopCache)
                    }
                } catch (e: JSONException) {
                    // Only JSON errors are caught here, and a failed cast of p1 still propagates
                    // to the caller.
                    ErrorLog.logException("Exception = ", e)
                }
                return Unit
            }

            2 -> {
                val deeplink = p1 as String
            }

            3 -> {
                val keys = p1 as CrashlyticsKeys
                // The flag is recorded under the key "Main.logEnable".
                keys.setBoolean("Main.logEnable", Main.logEnable)
            }

            else -> {
                val b = p1 as Boolean
            }
        }
        return Unit
    }
}
