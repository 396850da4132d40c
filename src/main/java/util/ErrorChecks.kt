package util

/** Checks on errors thrown by the platform. */
object ErrorChecks {
    /**
     * True for the AssertionError some Android versions throw from a socket's getsockname; it
     * stands for an I/O failure, not a programming error.
     */
    fun isAndroidGetsocknameError(e: AssertionError): Boolean =
        e.cause != null && e.message?.contains("getsockname failed") == true
}
