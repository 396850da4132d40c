package app.startup

import android.os.SystemClock
import com.galbefen.Main
import config.AppSettings
import events.EventStream
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope

/**
 * The start-up session: the app, its event stream, process name, request info, device fingerprint
 * and security settings, the scope its start-up work runs in, and the security components once
 * built.
 */
class AppState(
    val activity: Main,
    val events: EventStream,
    val processName: String,
    val request: BaseRequestHolder,
    val fingerprint: DeviceFingerprint,
    val settings: AppSettings,
    val scope: CoroutineScope
) {
    /** Set once the components are built; reading it before throws. */
    lateinit var components: AppComponents

    val utils = Steps()

    val config = Config()

    /** The start-up steps done, by name, in order. */
    class Steps {
        val done = CopyOnWriteArrayList<String>()

        fun process(step: String) {
            done.add(step)
        }
    }

    /** When start-up began, whether it was stopped and whether it finished. */
    class Trace {
        val startedAt = SystemClock.elapsedRealtime()

        @Volatile
        var killed = false
    }

    class Splash {
        /** Run when the first screen is shown. */
        val callbacks = CopyOnWriteArrayList<Runnable>()
    }

    class Config {
        val splash = Splash()

        val trace = Trace()

        /** Uptime at which the first screen was shown, 0 until then. */
        val lift = AtomicLong(0L)

        val success = AtomicBoolean(false)
    }
}
