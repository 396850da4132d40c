package app.util2

/** Finishes a log line begun in a StringBuilder. */
object BuilderConcat {
    /** Appends the tail (null reads "null"), logs the line and returns it. */
    @JvmStatic
    fun appendTail(builder: StringBuilder, tail: String?): String {
        val line = builder.append(tail).toString()
        UiHelper.logDebug(line)
        return line
    }
}
