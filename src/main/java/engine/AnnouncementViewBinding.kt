package engine

import android.os.SystemClock
import java.util.Date
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Network time for the clock check: EngineTask asks a time server once and stores the answer in
 * [holder]; [lastUpdated] is that time moved on by the uptime since. [mode] 0 uses [DEFAULT_SERVER].
 */
class AnnouncementViewBinding(val mode: Int) {

    /** A network time and the uptime at which it was read. */
    class Sync(val networkTimeMillis: Long, val uptimeMillis: Long)

    class Holder {
        val result = AtomicReference<Sync?>(null)
    }

    val holder = Holder()

    val scope: Any = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    val server: String = DEFAULT_SERVER

    /** The current time by the network clock; throws IllegalStateException before the first sync. */
    fun lastUpdated(): Date {
        val sync = holder.result.get() ?: throw IllegalStateException("network time not synced")
        return Date(sync.networkTimeMillis + (SystemClock.elapsedRealtime() - sync.uptimeMillis))
    }

    companion object {
        const val DEFAULT_SERVER = "time.google.com"
    }
}
