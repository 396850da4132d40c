/*
 * Runs on the thread that sendRequestWithTimeout starts: it serializes the envelope and posts it
 * with the chosen timeout and notifyOnFail flag. The answer passes through ResponseHandler, built
 * with 5 and an EtaResponseHandler, which logs getEta calls before calling the caller's callback.
 */
package app.net

import android.content.Context
import app.torrovio.ApiCallbackHandler as ResponseHandler
import app.ui.SpecialEffectsUtils
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONObject
import app.util2.UiHelper
import java.util.Calendar
import kotlin.jvm.internal.Ref

internal class RequestThread(
    val apiName: String,
    val request: HttpRequest,
    val requestJson: JSONObject,
    val notifyOnFail: Boolean,
    val timeout: Int,
    val startTime: Calendar,
    val etaCallIdRef: Ref.ObjectRef<String>,
    val context: Context,
    val callback: Function1<Any, Unit>?,
) : Runnable {
    override fun run() {
        SpecialEffectsUtils.logConcat("API LINK: ", apiName)
        UiHelper.logDebug("API LINK CONNECTION: " + Main.signalStrength + " || " + Main.noSignalStrength)
        // Serialized on this worker thread, after sendRequestWithTimeout has finished adding the
        // call ID keys.
        val dataStr: String = requestJson.toString()
        val etaHandler = EtaResponseHandler(apiName, startTime, requestJson, etaCallIdRef, context, callback)
        val handler = ResponseHandler(5, etaHandler)
        request.postJsonWithTimeout(dataStr, notifyOnFail, timeout, handler)
    }
}
