package app.listeners

/** Told the new state each time it changes. */
fun interface StateListener {
    fun onStateChanged(state: Any?)
}
