package timing

/** The current time in milliseconds. */
interface Clock {
    fun now(): Long
}
