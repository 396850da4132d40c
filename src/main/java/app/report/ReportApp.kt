package app.report

/** The app part of a session report. */
class ReportApp
