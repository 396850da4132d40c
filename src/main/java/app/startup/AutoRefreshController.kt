package app.startup

/** One of the start-up security checks (see BatchRecorder). */
class AutoRefreshController(config: AppConfig, val settings: Settings2) : BatchRecorder(config)
