/*
 * Handles a config response string by saving the STARTAGAIN3 code to preferences. It then
 * continues and finishes startup only when the response matches the stored config, or when it is a
 * new config that carries FORCE_UPDATE.
 */
package com.galbefen

import app.util2.Utils
import org.json.JSONException
import org.json.JSONObject

class AppConfigCallback(private val activity: MainActivity) : (String) -> Unit {

  override fun invoke(it: String) {
    Utils.log("MainActivity", "getAppConfig Result >>>> ${it.trim()}")
    try {
      if (Utils.isValidJson(it)) {
        val jsonObject = JSONObject(it)
        Utils.log("MainActivityChecking", "get App Config it = $it")
        // This is saved before the branch below, so it is stored even when startup does not
        // continue.
        if (jsonObject.has("STARTAGAIN3")) {
          val temp = jsonObject.getJSONObject("STARTAGAIN3").getString("CODEPARAM")
          Utils.log("MainActivityChecking", "get App Config startAgain3 = $temp")
          Utils.setPref(activity, "startAgain3", temp)
        }
        val appConfigData = Utils.getPref(activity, "appConfigData", "")
        // The check uses the trimmed text, and an identical response means the config has not
        // changed.
        if (appConfigData == it.trim()) {
          Utils.log("MainActivity", "getAppConfig Result NO UPDATE>>>> ")
          activity.continueStartup()
          activity.finishStartup()
        } else if (it.trim().length > 100 && jsonObject.has("FORCE_UPDATE")) {
          Utils.log("MainActivity", "getAppConfig Result GO UPDATE>>>> ")
          Utils.setPref(activity, "appConfigData", it.trim())
          activity.showUpdateDialog()
          activity.continueStartup()
          activity.finishStartup()
        } else {
          Utils.log("MainActivity", "getAppConfig Result GO UPDATE FAILED>>>> ")
        }
      } else {
        Utils.log("MainActivity", "getAppConfig Result GO UPDATE FAILED: it cannot be converted to JSONObject >>>>")
      }
    } catch (e: JSONException) {
      Utils.log("MainActivity", "Exception = $e")
    }
  }
}
