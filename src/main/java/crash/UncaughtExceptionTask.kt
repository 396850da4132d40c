package crash

import com.google.firebase.crashlytics.internal.settings.SettingsProvider
import java.util.concurrent.Callable

/** Writes the report of an uncaught exception when the current settings collect reports. */
class UncaughtExceptionTask(
    private val controller: CrashController,
    private val timestamp: Long,
    private val ex: Throwable,
    private val thread: Thread,
    private val settingsProvider: SettingsProvider
) : Callable<Unit> {
    override fun call() {
        if (settingsProvider.getSettingsSync().featureFlagData.collectReports) {
            controller.writeFatal(timestamp, ex, thread)
        }
    }
}
