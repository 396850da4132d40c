package workmodel

/**
 * A unit of scheduled work and the device conditions it waits for. requiredNetwork is one of the
 * NETWORK_* values.
 */
class JobSpec(
    val id: String,
    val requiresCharging: Boolean = false,
    val requiresBatteryNotLow: Boolean = false,
    val requiresStorageNotLow: Boolean = false,
    val requiredNetwork: Int = NETWORK_NONE
) {
    companion object {
        const val NETWORK_NONE = 0
        const val NETWORK_CONNECTED = 1
        const val NETWORK_UNMETERED = 2
        const val NETWORK_NOT_ROAMING = 3
        const val NETWORK_METERED = 4
    }
}
