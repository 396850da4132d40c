/*
 * Parses a shortcut icon response into the activity's customShortcutMap, with the image base URL
 * under "imgBaseUrl" and each icon config under its funcId.
 */
package com.galbefen

import app.util2.Utils
import android.os.Build
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CustomShortcutIconCallback(private val activity: MainActivity) : (String) -> Unit {

  override fun invoke(it: String) {
    try {
      // An empty response leaves the map unchanged.
      if (it.isNotEmpty()) {
        Utils.log("MainActivity", "getCustomAppFuncIcon result >>> $it")
        // Below Android 12 (API S), every backslash is stripped before parsing.
        val jsonObj = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          JSONObject(it)
        } else {
          JSONObject(it.replace("\\", ""))
        }
        // A response with an "error" key adds nothing to the map.
        if (!jsonObj.has("error")) {
          val baseURN = jsonObj.getString("imgBaseUrl")
          activity.customShortcutMap["imgBaseUrl"] = baseURN
          val jsonArr: JSONArray = jsonObj.getJSONArray("iconConfigs")

          for (i in 0 until jsonArr.length()) {
            val jsonObject = jsonArr.getJSONObject(i)
            val id = jsonObject.getString("funcId")
            Utils.log("MainActivity", "customShortCut added $id")
            // The map is not cleared, so keys missing from the response stay, and a repeated
            // funcId keeps the last config.
            activity.customShortcutMap[id] = jsonObject
          }
          Utils.log("MainActivity", "customShortCut final = ${activity.customShortcutMap}")
        }
      }
    } catch (e: JSONException) {
      Utils.log("MainActivity", "Exception = $e")
    }
  }
}
