/*
 * Builds and posts JSON calls to the EMAPI endpoint and hands each answer back through an optional
 * callback. sendRequestWithTimeout does the work: it picks the timeout, stamps getEta calls with a
 * call ID, builds the query URL with buildUrl, wraps params in an envelope, and starts a
 * RequestThread only when the network checks pass. The other top-level functions and the ApiCaller
 * object all lead into that same function, and the object only casts loosely typed callbacks. The
 * HttpRequest is returned at once, before any answer arrives.
 */
package app.net

import android.content.Context
import app.ui.SpecialEffectsUtils
import com.galbefen.Main
import com.galbefen.MainActivity
import org.json.JSONObject
import app.util2.Helpers
import app.util2.UiHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.jvm.internal.Ref

/**
 * Uses the short timeout with notifyOnFail fixed to false, so this path never reports
 * NoConnection.
 */
fun sendRequest(context: Context, url: String, apiName: String, params: JSONObject, callback: Function1<Any, Unit>?): HttpRequest {
    return sendRequestWithTimeout(context, url, apiName, params, false, Main.shortTimeoutMs, callback)
}

fun sendRequestWithTimeout(context: Context, url: String, apiName: String, params: JSONObject, notifyOnFail: Boolean, timeout: Int, callback: Function1<Any, Unit>?): HttpRequest {
    // The parameter is shadowed so the route search case below can replace it.
    var timeout = timeout
    val startTime = Calendar.getInstance()

    // Special timeout for route search
    if (apiName == "getRouteSearchResult4") {
        // Route search replaces whatever timeout the caller passed, an explicit one included.
        timeout = Main.longTimeoutMs
    }

    // ETA call ID logic
    var etaCallIdRef = Ref.ObjectRef<String>()
    etaCallIdRef.element = ""
    if (apiName == "getEta") {
        val dataArray = params.getJSONArray("data")
        if (dataArray != null && dataArray.length() > 0) {
            val routeId = dataArray.getJSONObject(0).getString("ROUTE_ID")
            val companyCode = dataArray.getJSONObject(0).getString("COMPANY_CODE")
            // MTR rows use the MTR stop ID and other companies use FR_STOP_ID; each getString here
            // throws if its key is missing.
            val stopID = if (companyCode == "MTR") dataArray.getJSONObject(0).getString("FR_MTR_STOP_ID") else dataArray.getJSONObject(0).getString("FR_STOP_ID")
            val frStopId = dataArray.getJSONObject(0).getString("FR_STOP_ID")
            val frMtrStopId = dataArray.getJSONObject(0).getString("FR_MTR_STOP_ID")
            UiHelper.logDebug(SpecialEffectsUtils.concatFive("etaCallId  companyCode: ", companyCode, " | routeId: ", routeId, " | stopID: ")
                .append(frStopId).append("| mtrStopID: ").append(frMtrStopId).toString())
            // The ID joins route, stop and the request start time to the millisecond, e.g. route
            // R1 and stop S9 give R1_S9_ followed by a 17-digit timestamp.
            etaCallIdRef.element = app.text.SharedHelpers.concatNullable5(routeId, "_", stopID, "_", SimpleDateFormat("yyyyMMddHHmmssSSS").format(startTime.getTime()))
        }
        UiHelper.logDebug("etaCallId = " + etaCallIdRef.element + "|timeout: " + timeout)
        // Both keys are put into the caller's own params object, which is then nested in the
        // envelope; the call ID stays empty when data is empty.
        params.put("hkem_user", "")
        params.put("hkem_call_id", etaCallIdRef.element)
    }

    val urlBase = buildUrl(context, url, apiName)
    UiHelper.logDebug("API URL: " + urlBase)

    // params goes under param; EtaResponseHandler later reads param.hkem_session_id and
    // param.attempt from this same object.
    val jsonObj = JSONObject().apply {
        put("api", apiName)
        put("p", Main.platformName)
        put("version", 327)
        put("elderly", Main.defaultYesNo)
        put("package", "com.galbefen")
        put("param", params)
    }

    app.text.SharedHelpers.logJson("JSON = ", jsonObj)
    UiHelper.logDebug("[test server] baseUrl: " + Main.hkeServerUrl)
    UiHelper.logDebug("API LINK: " + jsonObj)
    UiHelper.logDebug("API LINK: " + Main.hkeServerUrl)

    val request = HttpRequest(urlBase)
    // && binds tighter than ||, so the thread starts when a network exists and either
    // UiHelper.active is set or a cellular link is up with noSignalStrength above 1.
    if (UiHelper.isNetworkAvailable() && (UiHelper.active || UiHelper.cellularConnected && Main.noSignalStrength > 1)) {
        val thread = Thread(RequestThread(apiName, request, jsonObj, notifyOnFail, timeout, startTime, etaCallIdRef, context, callback))
        thread.start()
    } else if (notifyOnFail && callback != null) {
        callback.invoke("NoConnection")
    }
    // Returned whether or not a thread was started.
    return request
}

fun sendAsync(context: Context, url: String, apiName: String, params: JSONObject, notifyOnFail: Boolean, callback: Function1<Any, Unit>?) {
    sendRequestWithTimeout(context, url, apiName, params, notifyOnFail, Main.shortTimeoutMs, callback)
}

/**
 * Adds apiName, both version values, platform, language, appId and the JNI-derived syscode6 as
 * query parameters after the EMAPI path on the given base url.
 */
fun buildUrl(context: Context, url: String, apiName: String): String {
    // Logs the same syscode that is computed again below.
    Helpers.logConcat("API LINK syscode: ", Main.stringFromJNI(context, Main.appId), " | ", Main.appId)
    val versionName = Main.versionName
    val version2 = Main.currentVersionCode
    val platform = Main.platformName
    val langin = Main.languageCode
    val appId = Main.appId
    val sysCode = Main.stringFromJNI(context, appId)
    val url2 = SpecialEffectsUtils.buildFive(
        url, "EMAPI/index.php?apiName=", apiName,
        "&version=",
        versionName
    )
        .append("&version2=")
        .append(version2)
        .append("&p=")
        .append(platform)
        .append("&lang=")
        .append(langin)
        .append("&appid=")
        .append(appId)
        .append("&isForceEoProdServer=N&syscode6=")
        .append(sysCode).toString()
    return url2
}

/**
 * The JSON API client as callers name it (ApiCaller.sendRequest(...)): the functions above, for any
 * context (the messaging service's application context too) and any kind of result callback.
 * Callbacks get the answer text, "TIMEOUT" or "NoConnection" on the request's thread.
 */
object ApiCaller {
    /**
     * Unchecked cast: the callback is later invoked with String results, so a callback must accept
     * them whatever its declared parameter type.
     */
    @Suppress("UNCHECKED_CAST")
    private fun cb(callback: Function1<*, *>?) = callback as Function1<Any, Unit>?

    @JvmStatic fun sendRequest(activity: Context, urlString: String, action: String, sendObj: JSONObject, callbackHandler: Function1<*, *>?): HttpRequest =
        app.net.sendRequest(activity, urlString, action, sendObj, cb(callbackHandler))

    @JvmStatic fun sendRequestWithTimeout(context: Context, url: String, apiName: String, params: JSONObject, notifyOnFail: Boolean, timeout: Int, callback: Function1<*, *>?): HttpRequest =
        app.net.sendRequestWithTimeout(context, url, apiName, params, notifyOnFail, timeout, cb(callback))

    @JvmStatic fun sendAsync(context: Context, url: String, apiName: String, params: JSONObject, notifyOnFail: Boolean, callback: Function1<*, *>?) =
        app.net.sendAsync(context, url, apiName, params, notifyOnFail, cb(callback))

    /**
     * call and request are plain aliases of sendRequest.
     */
    @JvmStatic fun call(context: Context, url: String, apiName: String, params: JSONObject, callback: Function1<*, *>?) =
        sendRequest(context, url, apiName, params, callback)

    @JvmStatic fun request(context: Context, url: String, apiName: String, params: JSONObject, callback: Function1<*, *>?) =
        sendRequest(context, url, apiName, params, callback)

    @JvmStatic fun buildUrl(context: Context, url: String, apiName: String): String = app.net.buildUrl(context, url, apiName)
}
