package trackers

/**
 * The device state trackers that work constraints read: charging, battery level, storage and
 * network. Each keeps its latest reading.
 */
class TrackerSet {
    val chargeTracker = Tracker<Boolean>(false)
    val batteryTracker = Tracker<Boolean>(true)
    val storageTracker = Tracker<Boolean>(true)
    val networkTracker = Tracker<NetworkState>(NetworkState())

    class Tracker<T>(private var state: T) {
        fun currentState(): T = state
        fun update(value: T) { state = value }
    }

    /** The network as the constraints see it. */
    class NetworkState(
        val isConnected: Boolean = false,
        val isValidated: Boolean = false,
        val isMetered: Boolean = true,
        val isNotRoaming: Boolean = true
    )
}
