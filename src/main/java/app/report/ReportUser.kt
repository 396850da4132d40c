package app.report

/** The user part of a session report. */
class ReportUser
