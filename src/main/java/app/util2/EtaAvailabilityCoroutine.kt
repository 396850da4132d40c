package app.util2

import app.callbacks.ActivityCallback
import app.net.ApiCaller
import com.galbefen.MainActivity
import org.json.JSONObject

/**
 * Sends the "getEtaAva" request through [ApiCaller],
 * handing the response to an [ActivityCallback].
 */
class EtaAvailabilityCoroutine(
    private val activity: MainActivity,
    private val encodeURI:String,
    private val params: JSONObject
) {
    /**
     * This suspends as long as sendRequest does. The response is handled by
     * ActivityCallback(activity, 9).
     */
    suspend fun start() {
        ApiCaller.sendRequest(activity, encodeURI, "getEtaAva", params,
           ActivityCallback(activity,9)
        )
    }
}
