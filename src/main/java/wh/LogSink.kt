package wh

/** Where the credential kit's log lines go, by level. */
interface LogSink {
    fun logDebug(tag: String, message: String)
    fun logInfo(tag: String, message: String)
    fun logWarning(tag: String, message: String)
    fun logError(tag: String, message: String)
}
