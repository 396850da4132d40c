package events

/** An event handed to a reporter. */
interface ReportEvent
