package report

/** Told when the system asks the app to free memory (ComponentCallbacks2 trim levels). */
interface Reporter {
    fun onLowMemory(level: Int) {}
}
