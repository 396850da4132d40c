package app.startup

/**
 * The outcome of one security check: [passed] when nothing was detected, [completed] when the check
 * ran to its end and [inTime] when it finished within BatchRecorder's time limit.
 */
class Result2(val passed: Boolean, val completed: Boolean, val inTime: Boolean) {
    /** The check ran fully and in time, whatever it found. */
    val succeeded: Boolean
        get() = completed && inTime

    /** The check ran fully and in time and found nothing. */
    fun succeeded(): Boolean = passed && succeeded

    fun hasError(): Boolean = !passed

    override fun toString(): String = "Result2(passed=$passed, completed=$completed, inTime=$inTime)"
}
