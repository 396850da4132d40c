package constraints

/** The log tag of the work constraint checks. */
object ConstraintTags {
    const val TAG = "WM-WorkConstraintsTracker"
}
