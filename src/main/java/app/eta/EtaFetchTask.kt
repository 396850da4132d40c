/*
 * Runs one ETA request as a Runnable: it wraps every request value except the timeout into an
 * EtaResponseCallback, then passes the request and that callback to
 * ApiCaller.sendRequestWithTimeout. The value returned by the send is stored in owner.call.
 */
package app.eta

import app.net.ApiCaller
import org.json.JSONObject

class EtaFetchTask(
    private val owner: EtaRequest,
    private val url: String,
    private val apiName: String,
    private val params: JSONObject,
    private val timeoutMs: Int,
    private val etaMode: String,
    private val retriesLeft: Int,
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
) : Runnable {

    override fun run() {

        val context = owner.context
        // The callback gets retriesLeft and delayMs so it can decide on a retry itself; timeoutMs
        // is used only for this send.
        val callback = EtaResponseCallback(
            owner,
            url,
            etaMode,
            apiName,
            retriesLeft,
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
            uuid,
            delayMs
        )

        owner.call = ApiCaller.sendRequestWithTimeout(
            context,
            url,
            apiName,
            params,
            true,
            timeoutMs,
            callback
        )
    }
}
