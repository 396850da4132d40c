package app.startup

/** One of the start-up security checks (see BatchRecorder). */
class AnalyticsTracker(config: AppConfig) : BatchRecorder(config)
