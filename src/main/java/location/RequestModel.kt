package location

/** Starts and stops location updates. */
interface RequestModel {
    fun startUpdates()

    fun stopUpdates()
}
