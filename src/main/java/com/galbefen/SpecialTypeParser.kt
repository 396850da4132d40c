/*
 * Parses a JSON settings string into four localized labels on MainActivity: three special type
 * names and a route line description. Each key holds an object of per-language strings. The
 * current language code picks which string is read from every object.
 */
package com.galbefen

import org.json.JSONException
import org.json.JSONObject

class SpecialTypeParser(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(it: String) {
        try {
            val jsonO = JSONObject(it)
            // Only TC, SC and EN are matched. Any other code leaves the activity's labels
            // unchanged.
            when (Main.getLanguageCode()) {
                "TC" -> {
                    activity.setSpecialType1(jsonO.getJSONObject("PT_SPECIAL_TYPE_1").getString("TC"))
                    activity.setSpecialType2(jsonO.getJSONObject("PT_SPECIAL_TYPE_2").getString("TC"))
                    activity.setSpecialType3(jsonO.getJSONObject("PT_SPECIAL_TYPE_3").getString("TC"))
                    activity.setRouteLineDesc(jsonO.getJSONObject("SETTING_RT_LINE_DESC").getString("TC"))
                }
                "SC" -> {
                    activity.setSpecialType1(jsonO.getJSONObject("PT_SPECIAL_TYPE_1").getString("SC"))
                    activity.setSpecialType2(jsonO.getJSONObject("PT_SPECIAL_TYPE_2").getString("SC"))
                    activity.setSpecialType3(jsonO.getJSONObject("PT_SPECIAL_TYPE_3").getString("SC"))
                    activity.setRouteLineDesc(jsonO.getJSONObject("SETTING_RT_LINE_DESC").getString("SC"))
                }
                "EN" -> {
                    activity.setSpecialType1(jsonO.getJSONObject("PT_SPECIAL_TYPE_1").getString("EN"))
                    activity.setSpecialType2(jsonO.getJSONObject("PT_SPECIAL_TYPE_2").getString("EN"))
                    activity.setSpecialType3(jsonO.getJSONObject("PT_SPECIAL_TYPE_3").getString("EN"))
                    activity.setRouteLineDesc(jsonO.getJSONObject("SETTING_RT_LINE_DESC").getString("EN"))
                }
            }
        } catch (e: JSONException) {
            // A missing key or malformed JSON stops parsing at that point. Setters already called
            // in the branch keep their new values, and later ones are skipped.
            AppHelper.log("MainActivity", "Exception = $e")
        }
    }
}
