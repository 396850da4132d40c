package crashanalytics

import android.os.Bundle

/** Sends a crash-reporting event (its parameters in the bundle) to analytics. */
interface EventLogger {
    fun logAnalyticsEvent(bundle: Bundle)
}
