package app.startup

import core.ComponentContext

/** The security check that reports through the UI updater it is given. */
class Logger2(
    config: AppConfig,
    val context: ComponentContext,
    val settings: Settings2,
    val widgetHelper: Any?,
    val uiUpdater: EventDispatcher
) : BatchRecorder(config)
