package analytics

import com.google.firebase.crashlytics.FirebaseCrashlytics
import tracking.SimStateEvent

/** Start-up facts written as custom keys on the Firebase Crashlytics reports. */
object AnalyticsLogger {
    @JvmStatic
    fun getInstance(): FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    @JvmStatic
    fun logEvent(crashlytics: FirebaseCrashlytics, event: SimStateEvent) {
        crashlytics.setCustomKey("sim_state", event.simState)
        crashlytics.setCustomKey("sim_state_source", event.source)
    }
}
