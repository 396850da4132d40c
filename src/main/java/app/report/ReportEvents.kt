package app.report

/** The events part of a session report. */
class ReportEvents
