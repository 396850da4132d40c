package app.startup

/** One of the start-up security checks (see BatchRecorder). */
class CyclingCarParkCoroutine(config: AppConfig, val settings: Settings2) : BatchRecorder(config)
