package app.util2

/** Logs a caught exception after a message, at debug level. */
object ErrorLog {
    @JvmStatic
    fun logException(message: String, e: Exception) {
        UiHelper.logDebug(message + e)
    }
}
