package app.startup

/** Defaults of the start-up security checks. */
object Defaults {
    /** How strictly a check reacts: 0 only records, 1 also marks the check as failed. */
    @JvmField
    var level: Int = 1
}
