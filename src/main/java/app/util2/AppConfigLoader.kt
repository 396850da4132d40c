/*
 * Requests the app configuration from Main.serverUrl with action getAppConfig. It sends the
 * current language code and build flavor as JSON, and hands the reply to an ActivityCallback
 * created with mode 4.
 */
package app.util2

import app.net.ApiCaller
import app.callbacks.ActivityCallback
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONObject

class AppConfigLoader(
    private val activity: MainActivity
) {
    fun run() {
        val sendObj = JSONObject()
        sendObj.put("lang", Main.languageCode)
        sendObj.put("mode", Main.buildFlavor)
        ApiCaller.sendRequest(
            activity = activity,
            urlString = Main.serverUrl,
            action = "getAppConfig",
            sendObj = sendObj,
            callbackHandler = ActivityCallback(activity, 4)  // callback mode 4
        )
    }
}
