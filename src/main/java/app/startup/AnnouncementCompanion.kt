package app.startup

import core.ComponentContext

/** One of the start-up security checks (see BatchRecorder), with the widget helper it reads. */
class AnnouncementCompanion(
    config: AppConfig,
    val context: ComponentContext,
    val settings: Settings2,
    val widgetHelper: Any?
) : BatchRecorder(config)
