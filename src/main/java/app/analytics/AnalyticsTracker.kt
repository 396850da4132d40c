package app.analytics

import app.crash.CrashlyticsKeys
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.KeyValueBuilder
import com.google.firebase.crashlytics.setCustomKeys

/** Crash report keys: the Crashlytics instance, and a block that sets several keys at once. */
object AnalyticsTracker {
    @JvmStatic
    fun getInstance(): FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    @JvmStatic
    fun setCustomKeys(crashlytics: FirebaseCrashlytics, block: (CrashlyticsKeys) -> Unit) {
        block(CrashlyticsKeys(crashlytics))
    }

    // --- the location service's permission key ---
    /** Sets crash report keys through the library's own builder (FirebaseCrashlytics.setCustomKeys). */
    @JvmStatic
    fun track(crashlytics: FirebaseCrashlytics, block: (KeyValueBuilder) -> Unit) {
        crashlytics.setCustomKeys(block)
    }
}
