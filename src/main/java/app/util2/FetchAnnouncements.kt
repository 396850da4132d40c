/*
 * Sends etraffic_api_get_announcements to Main.serverUrl with the current language code, passing a
 * MultiCallback built from OblaLioView.errorCallback and ActivityCallback(activity, 12).
 */
package app.util2

import app.callbacks.ActivityCallback
import app.net.ApiCaller
import app.oblalio.OblaLioView
import app.ui2.MultiCallback
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONObject

suspend fun fetchAnnouncements(activity: MainActivity) {
    ApiCaller.sendRequest(activity, Main.serverUrl, "etraffic_api_get_announcements", JSONObject().put("lang", Main.languageCode), MultiCallback(OblaLioView.errorCallback, ActivityCallback(activity, 12)))
}
