package app.startup

import com.galbefen.Main
import config.AppSettings

class LaunchSetupTask(
    private val main: Main,
    private val state: AppState,
    private val callback: AppSettings
) {

    fun invoke() {
        MemoryCache.init(main)
        // Fails fast while the components are not initialised yet.
        val components = state.components
    }
}
