package app.report

/**
 * One app session as the crash report keeps it: who made the report (generator, generatorType),
 * the session's id, when it started and ended, whether it crashed, and the app, user, OS, device
 * and events parts.
 */
data class SessionReport(
    val generator: String?,
    val identifier: String?,
    val startedAt: Long?,
    val endedAt: Long?,
    val crashed: Boolean?,
    val app: ReportApp?,
    val user: ReportUser?,
    val os: ReportOs?,
    val device: ReportDevice?,
    val events: ReportEvents?,
    val generatorType: Int?
)
