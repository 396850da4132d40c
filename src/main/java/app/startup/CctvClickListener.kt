package app.startup

import core.ComponentContext
import java.util.concurrent.Future

/** The repeating security check: its [task] runs again whenever the previous run is done. */
class CctvClickListener(
    config: AppConfig,
    val context: ComponentContext,
    val settings: Settings2,
    val wrapper: MainWrapper
) : BatchRecorder(config) {

    @Volatile
    var task: Future<*>? = null

    fun attachTask(future: Future<*>) {
        task = future
    }
}
