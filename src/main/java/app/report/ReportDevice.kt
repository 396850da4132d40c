package app.report

/** The device part of a session report. */
class ReportDevice
