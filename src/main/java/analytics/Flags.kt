package analytics

/** Names of the analytics switches read through AnalyticsService.Config.isEnabled. */
object Flags {
    const val BACKGROUND_PARAM = "session_background_param"
    const val SESSION_REFERRER = "session_referrer"
    const val SESSION_RESET = "session_reset"
}
