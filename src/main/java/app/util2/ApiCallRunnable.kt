/*
 * Sends one server request chosen by an integer selector. run() maps kind to an API name on
 * Main.hkeServerUrl and passes params plus a result handler to ApiCaller.sendRequest.
 */
package app.util2

import app.callbacks.ActivityCallback
import com.galbefen.Main
import com.galbefen.MainActivity
import app.net.ApiCaller
import org.json.JSONObject

class ApiCallRunnable(
        val activity: MainActivity,
        val params: JSONObject,
        val kind: Int
) : Runnable {
    override fun run() {
        // Values 0 to 5 each pick one API, and any other value, negatives included, falls through
        // to getCustomAppFuncIcon. Kinds 0 to 4 wrap the activity in an ActivityCallback with its
        // own integer id, while kind 5 passes MtrLinesResultHandler directly.
        when (kind) {
            0 -> ApiCaller.sendRequest(activity, Main.hkeServerUrl, "getPoiByLoc", params, ActivityCallback(activity,3))
            1 -> ApiCaller.sendRequest(activity, Main.hkeServerUrl, "getDeeplinkWayfinder", params,ActivityCallback(activity,11))
            2 -> ApiCaller.sendRequest(activity, Main.hkeServerUrl, "getAppLabel", params,ActivityCallback(activity,6))
            3 -> ApiCaller.sendRequest(activity, Main.hkeServerUrl, "getWebAppConfig", params,ActivityCallback(activity,10))
            4 -> ApiCaller.sendRequest(activity, Main.hkeServerUrl, "getDynamicAppShortcut", params,ActivityCallback(activity,8))
            5 -> ApiCaller.sendRequest(activity, Main.hkeServerUrl, "getMtrLine", params, com.galbefen.MtrLinesResultHandler)
            else -> {
                ApiCaller.sendRequest(activity, Main.hkeServerUrl, "getCustomAppFuncIcon", params,ActivityCallback(activity,7))
            }
        }
    }

}
