package app.tracking

/** Holds the current state that listeners are told about. */
class StateTracker(@Volatile var currentState: Any?)
