/*
 * Handles the text result of one ETA request. Unless the owner has been cancelled, it reduces
 * failures to "TIMEOUT", posts a UiUpdateTask with the result to the UI thread, and may then start
 * another request. Transport failures with retries left re-run owner.runRequest at once, while a
 * getEta body whose first SOURCE_HTTP_CODE is "801" schedules an EtaRetryTask on
 * owner.mainHandler. Any exception inside is only logged.
 */
package app.eta

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.util2.UiHelper

class EtaResponseCallback(
    private val owner: EtaRequest,
    private val url: String,
    private val etaMode: String,
    private val apiName: String,
    private val retriesLeft: Int,
    private val params: JSONObject,
    private val companyCode: String,
    private val extra1: Any?,
    private val extra2: Any?,
    private val extra3: Any?,
    private val extra4: Any?,
    private val extra5: Any?,
    private val extra6: Any?,
    private val extra7: Any?,
    private val type: String,
    private val uuid: String,
    private val delayMs: Long
) : (String) -> Unit {

    override fun invoke(resultStr: String) {
        try {


            // result is rewritten for the UI, while resultStr keeps the raw value that decides the
            // immediate retry.
            var result = resultStr

            UiHelper.logDebug("newEtaApi currentSever: $url | etaMode: [$etaMode]")

            // A cancelled owner gets neither a UI update nor a retry.
            if (owner.cancelled) return

            // --- parse http code if needed ---
            var httpCode = ""
            // Only getEta bodies are parsed, and only the first element's SOURCE_HTTP_CODE is
            // read. An empty array, a non-JSON body or a missing code is reported to the UI as a
            // timeout and is not retried.
            if (apiName == "getEta" && result != "TIMEOUT" && result != "NoConnection" && result.isNotEmpty()) {

                try {
                    val jsonArray = JSONArray(result)
                    val firstObj = jsonArray.getJSONObject(0)
                    httpCode = firstObj.getString("SOURCE_HTTP_CODE")
                } catch (e: JSONException) {
                    UiHelper.logDebug("JSON Error: $e")
                    result = "TIMEOUT"
                }

                UiHelper.logDebug("newEtaApi httpCode: $httpCode")
            }

            // --- check failure conditions ---
            if (result == "TIMEOUT" || result == "NoConnection" || result.isEmpty() || httpCode == "801") {
                // NoConnection, an empty body and code 801 all reach the UI as "TIMEOUT"; a body
                // with any other code passes through unchanged.
                result = "TIMEOUT"
            }

            // --- send to UI ---
            owner.context.runOnUiThread(
                UiUpdateTask(
                    owner,
                    result,
                    extra1,
                    extra2,
                    extra3,
                    extra4,
                    extra5,
                    extra6,
                    extra7,
                    type,
                    retriesLeft,
                    companyCode
                )
            )

            // --- retry logic ---
            if ((resultStr == "TIMEOUT" || resultStr == "NoConnection" || resultStr.isEmpty()) && retriesLeft > 0) {
                // The UI update is posted before this retry starts; retriesLeft is not decremented
                // in this class and is not passed to runRequest.
                owner.runRequest(
                    params,
                    companyCode,
                    extra1,
                    extra2,
                    extra3,
                    extra4,
                    extra5,
                    extra6,
                    extra7,
                    type,
                    uuid
                )
            } else if (httpCode == "801") {
                // Code 801 retries whatever retriesLeft is, after delayMs when the network is
                // available and with no delay otherwise.
                owner.mainHandler.postDelayed(
                    EtaRetryTask(
                        owner,
                        params,
                        companyCode,
                        extra1,
                        extra2,
                        extra3,
                        extra4,
                        extra5,
                        extra6,
                        extra7,
                        type,
                        uuid
                    ),
                    if (UiHelper.isNetworkAvailable()) delayMs else 0L
                )
            }

        } catch (e: JSONException) {
            // Exceptions are only logged, so a failure here can skip the UI update and any retry.
            UiHelper.logDebug("JSON Error: $e")
        } catch (e: Exception) {
            UiHelper.logDebug("Error: $e")
        }
    }
}
