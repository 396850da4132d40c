package app.startup

/** One of the start-up security checks (see BatchRecorder). */
class GeneralWebViewDialog(config: AppConfig) : BatchRecorder(config)
