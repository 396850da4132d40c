/*
 * Parses a JSON array of wayfinder entries into the activity's wayfinderMap, with each entry's
 * olat and olng pair stored under its cat_action.
 */
package com.galbefen

import app.util2.Utils
import org.json.JSONArray
import org.json.JSONException

class WayfinderCallback(private val activity: MainActivity) : (String) -> Unit {

  override fun invoke(it: String) {
    try {
      if (it.isNotEmpty()) {
        Utils.log("MainActivity", "[way finder] it: $it")
        val jsonArray = JSONArray(it)
        for (i in 0 until jsonArray.length()) {
          val idDeepLink = jsonArray.getJSONObject(i).getString("cat_action")
          val lat = jsonArray.getJSONObject(i).getDouble("olat")
          val lng = jsonArray.getJSONObject(i).getDouble("olng")
          // A repeated cat_action keeps the last pair. A malformed entry throws and stops the
          // loop, and the entries already added stay.
          activity.wayfinderMap[idDeepLink] = Pair(lat, lng)
          Utils.log("MainActivity", "[way finder] getDeeplinkWayfinder $idDeepLink callback")
        }
      }
    } catch (e: JSONException) {
      Utils.log("MainActivity", "Exception = $e")
    }
  }
}
