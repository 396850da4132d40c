package geo

/**
 * Two numbers of a map point. Built from degrees, the map then keeps projected values in it:
 * tile coordinates (x in latitude, y in longitude) for markers and line points, world units for
 * camera frames and screen pixels for drawn line ends. worldX/worldY and x/y read the same two.
 */
class LatLng(var latitude: Double, var longitude: Double) {

    var worldX: Double
        get() = latitude
        set(value) {
            latitude = value
        }

    var worldY: Double
        get() = longitude
        set(value) {
            longitude = value
        }

    val x: Double get() = latitude
    val y: Double get() = longitude

    override fun toString(): String = "LatLng($latitude, $longitude)"
}
