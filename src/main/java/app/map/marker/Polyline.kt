package app.map.marker

open class Polyline(width: Int, type: String, points: ArrayList<Any>) {
    val width = width
    val type = type
    val points = points
}
