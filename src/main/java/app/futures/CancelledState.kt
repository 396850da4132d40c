package app.futures

/** The value a future holds once it was cancelled; interrupted tells if the run was interrupted. */
class CancelledState(val interrupted: Boolean, val cause: Throwable?)
