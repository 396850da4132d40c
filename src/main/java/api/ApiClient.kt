package api

import app.net.ApiCaller
import com.galbefen.MainActivity
import org.json.JSONObject

/**
 * The app API as UpdateCheckTask calls it. Inferred from that caller and from its twin in the
 * build (UpdateCheckCoroutine): the server's base url, then the API name (the one logged with an
 * empty reply), the request's param object, and a callback given the reply's text.
 */
object ApiClient {
    @JvmStatic
    fun fetch(activity: MainActivity, baseUrl: String, apiName: String, params: JSONObject, onResult: (String) -> Unit) {
        ApiCaller.sendRequest(activity, baseUrl, apiName, params, onResult)
    }
}
