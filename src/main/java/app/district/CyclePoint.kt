package app.district

/**
 * A cycling district: its box (north-west corner at maxLatitude/minLongitude, south-east at
 * minLatitude/maxLongitude), its centre, and "Y" in cycleTrack when it has cycle tracks. Id 0 is
 * the "all districts" entry.
 */
class CyclePoint(
    val id: Int,
    val name: String,
    val maxLatitude: Double,
    val minLongitude: Double,
    val minLatitude: Double,
    val maxLongitude: Double,
    val latitude: Double,
    val longitude: Double,
    val cycleTrack: String
)
