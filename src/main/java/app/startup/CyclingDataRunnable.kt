package app.startup

import core.ComponentContext

/** One of the start-up security checks (see BatchRecorder). */
class CyclingDataRunnable(config: AppConfig, val context: ComponentContext, val settings: Settings2) : BatchRecorder(config)
