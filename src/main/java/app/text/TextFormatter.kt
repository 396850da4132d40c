package app.text

/** Builds display texts piece by piece. */
object TextFormatter {
    /** A builder that starts with text. */
    @JvmStatic fun startBuilder(text: String?): StringBuilder = StringBuilder().append(text)

    /** A builder holding first followed by second. */
    @JvmStatic fun joinToBuilder(first: String?, second: String?): StringBuilder = StringBuilder().append(first).append(second)
}
