package trace

/** Shortens the stack trace of an error before it is reported. */
interface StackTraceFilter {
    fun filterStackTrace(stackTrace: Array<StackTraceElement>): Array<StackTraceElement>
}
