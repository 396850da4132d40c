package app.startup

import com.galbefen.Main
import config.AppSettings
import kotlinx.coroutines.CoroutineScope

/** The fingerprint's start-up work: sets up the session state on [fingerprint] (SessionSetupLambda). */
class StartupCoroutine(
    val fingerprint: DeviceFingerprint,
    val main: Main,
    val settings: AppSettings,
    @Suppress("UNUSED_PARAMETER") continuation: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        SessionSetupLambda(fingerprint, main, settings).invoke(scope)
    }
}
