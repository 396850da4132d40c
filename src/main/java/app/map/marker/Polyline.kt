package app.map.marker

open class Polyline(width: Int, type: String, points: ArrayList<*>) {
    val width = width
    val type = type
    // the points of a line are LatLngPoints, whatever list type the caller built
    @Suppress("UNCHECKED_CAST")
    val points = points as ArrayList<LatLngPoint>
}
