package analytics

import android.os.Looper

/** A part of the analytics service that runs on its worker thread once the service is up. */
class SessionComponent(val host: AnalyticsService) {
    var active = false

    fun checkOnWorkerThread() {
        check(Looper.myLooper() != Looper.getMainLooper()) { "Called on the main thread" }
    }

    fun checkActive() {
        check(active) { "Not initialized" }
    }
}
