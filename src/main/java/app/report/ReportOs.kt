package app.report

/** The operating system part of a session report. */
class ReportOs
