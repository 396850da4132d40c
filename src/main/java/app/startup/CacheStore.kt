package app.startup

/** One of the start-up security checks (see BatchRecorder). */
class CacheStore(config: AppConfig) : BatchRecorder(config)
