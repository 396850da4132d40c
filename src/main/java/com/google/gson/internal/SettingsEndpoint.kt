package com.google.gson.internal

import android.util.Log
import net.HttpRequest
import org.json.JSONException
import org.json.JSONObject
import settings.SettingsRequest

/** The settings endpoint at [url]: the request's headers and query, and reading the answer. */
class SettingsEndpoint(@JvmField val url: String) {

    /** The settings JSON of a successful answer (2xx with a body), else null. */
    fun parseResponse(response: HttpRequest.Response): JSONObject? {
        if (response.code in 200..203 && response.body != null) {
            try {
                return JSONObject(response.body)
            } catch (e: JSONException) {
                Log.w("FirebaseCrashlytics", "Failed to parse settings JSON from $url", e)
            }
        } else {
            Log.e("FirebaseCrashlytics", "Settings request failed; (status: ${response.code}) from $url")
        }
        return null
    }

    companion object {
        @JvmStatic
        fun applyHeaders(httpRequest: HttpRequest, request: SettingsRequest) {
            httpRequest.headers["X-CRASHLYTICS-GOOGLE-APP-ID"] = request.googleAppId
            httpRequest.headers["X-CRASHLYTICS-API-CLIENT-TYPE"] = "android"
            httpRequest.headers["X-CRASHLYTICS-DEVICE-MODEL"] = request.deviceModel
            httpRequest.headers["X-CRASHLYTICS-OS-BUILD-VERSION"] = request.osBuildVersion
            httpRequest.headers["X-CRASHLYTICS-OS-DISPLAY-VERSION"] = request.osDisplayVersion
            httpRequest.headers["X-CRASHLYTICS-INSTALLATION-ID"] = request.instanceId
            httpRequest.headers["Accept"] = "application/json"
        }

        @JvmStatic
        fun queryParams(request: SettingsRequest): Map<String, String> = mapOf(
            "build_version" to request.buildVersion,
            "display_version" to request.displayVersion,
            "instance" to request.instanceId
        )
    }
}
