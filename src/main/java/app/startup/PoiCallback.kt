package app.startup

import android.os.SystemClock
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * Run when the first screen shows: notes the time in [lift] and that start-up succeeded, unless it
 * was stopped ([killed]) before.
 */
class PoiCallback(
    val trace: AppState.Trace,
    val lift: AtomicLong,
    val killed: Boolean,
    val success: AtomicBoolean
) : Runnable {
    override fun run() {
        if (killed || trace.killed) return
        lift.compareAndSet(0L, SystemClock.elapsedRealtime())
        success.set(true)
    }
}
