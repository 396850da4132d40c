package analytics

import android.os.Bundle
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * The analytics session bookkeeping: the stored session state, its logger, the event sink, the
 * switches and the app instance identity. The check helpers fail fast on a part not set up yet.
 */
class AnalyticsService(var enabled: Boolean = true) {
    var state: State = State()
    var logger: Logger = Logger()
    var events: Events = Events()
    val config = Config()
    private val identity = Identity()

    fun identity(): Identity = identity
    fun isEnabled(): Boolean = enabled

    /** A session ends after [timeoutMillis] without activity. */
    class State(var timeoutMillis: Long = 30 * 60 * 1000L) {
        val sessionStartPending = AtomicBoolean(false)
        val lastActivityTime = AtomicLong(0L)
        val sessionId = AtomicLong(0L)
        val firstReferrer = AtomicReference<String?>(null)

        fun isSessionExpired(timeMillis: Long): Boolean =
            lastActivityTime.get() == 0L || timeMillis - lastActivityTime.get() > timeoutMillis
    }

    class Logger {
        val debug = Channel(Log.DEBUG)
    }

    class Channel(private val priority: Int) {
        fun log(message: String) { Log.println(priority, "Analytics", message) }
        fun logWith(value: Any?, message: String) { Log.println(priority, "Analytics", "$message, $value") }
    }

    /** Keeps the user properties set and the events logged, in order. */
    class Events {
        val userProperties = HashMap<String, Any?>()
        val logged = ArrayList<Pair<String, Bundle>>()

        fun setUserProperty(timeMillis: Long, value: Any?, origin: String, name: String) {
            userProperties[name] = value
        }

        fun logEvent(timeMillis: Long, params: Bundle, origin: String, name: String) {
            logged.add(name to params)
        }
    }

    class Config {
        val flags = HashMap<String, Boolean>()
        fun isEnabled(appId: String?, flag: String): Boolean = flags[flag] ?: false
    }

    class Identity {
        var appInstanceId: String? = null
        fun reset() { appInstanceId = null }
    }

    companion object {
        @JvmStatic fun checkState(state: State?): State = checkNotNull(state) { "Session state not set up" }
        @JvmStatic fun checkEvents(events: Events?): Events = checkNotNull(events) { "Event sink not set up" }
        @JvmStatic fun checkLogger(logger: Logger?): Logger = checkNotNull(logger) { "Logger not set up" }
    }
}
