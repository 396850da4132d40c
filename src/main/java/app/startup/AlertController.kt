package app.startup

import com.galbefen.Main

/** Passes the checks' findings on to [dispatcher] once attached to the app. */
class AlertController(
    config: AppConfig,
    val settings: Settings2,
    val main: Main,
    val dispatcher: EventDispatcher
) : BatchRecorder(config) {
    override fun initialize(main: Main) {
        (config.eventDispatcher as EventDispatcher).addListener { name, details -> dispatcher.dispatch(name, details) }
    }
}
