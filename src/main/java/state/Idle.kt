package state

/** The state a holder starts in before anything has been asked of it. */
enum class Idle { DEFAULT }
