package app.analytics

import app.crash.CrashlyticsKeys
import com.google.firebase.crashlytics.FirebaseCrashlytics

/** Crash report keys: the Crashlytics instance, and a block that sets several keys at once. */
object AnalyticsTracker {
    @JvmStatic
    fun getInstance(): FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    @JvmStatic
    fun setCustomKeys(crashlytics: FirebaseCrashlytics, block: (CrashlyticsKeys) -> Unit) {
        block(CrashlyticsKeys(crashlytics))
    }
}
