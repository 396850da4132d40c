package app.stop

/**
 * Represents a taxi stand including stop metadata and coordinates.
 */
class TaxiStop(
    val sysId: String,
    val recId: String,
    val stopId: String,
    val taxiType: String,
    val name: String,
    val lat: String,
    val lon: String,
    val sequence: Int
)
