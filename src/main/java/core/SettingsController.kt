package core

import android.content.Context
import android.util.Log
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import tasks.ResultSource

/**
 * Fetches the remote settings of [request] through [client], parses them with [parser] and keeps
 * them in [cache]; [settings] holds the last parsed ones and [pendingResult] is completed with them.
 */
class SettingsController(
    val context: Context,
    val request: Any,
    val client: Any,
    val parser: Any,
    val cache: Any
) {
    val settings = AtomicReference<Any?>(null)
    val pendingResult = AtomicReference<Any?>(ResultSource())

    companion object {
        @JvmStatic
        fun logSettings(message: String, json: JSONObject) {
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", message + json)
            }
        }
    }
}
