package app.startup

/** One of the start-up security checks (see BatchRecorder). */
class ActionListener(config: AppConfig, val settings: Settings2) : BatchRecorder(config)
