package analytics

import android.os.Bundle

/** Logs an analytics event of an origin ("auto", "app") with its parameters at a time. */
interface EventLogger {
    fun logEventInternal(origin: String, name: String, params: Bundle?, addToQueue: Boolean, checkRules: Boolean, timeMillis: Long)
}
