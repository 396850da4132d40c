package app.workdelay

/** Stops delayed work through launcher when its time is up. */
class DelayedStopper(val launcher: Any)
