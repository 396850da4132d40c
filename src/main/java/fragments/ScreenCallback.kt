package fragments

/** Told of a page's lifecycle; every event has a default that does nothing. */
interface ScreenCallback {
    fun onScreenCreated(screen: Screen) {}
    fun onScreenDestroyed(screen: Screen) {}
}
