package app.map.marker

class LineLayer(type: String, lines: MutableList<Polyline>, visible: Boolean) {
    val name = type
    val segments = lines
    val type get() = name
    val lines get() = segments
    var visible = visible
    // The same under the names other callers use
    val id get() = name
    val overlay get() = name
    val points get() = segments

    fun addPolyline(line: Polyline) = addSegment(line)
    fun addLine(line: Polyline) = addSegment(line)

    fun addSegment(line: Polyline) {
        segments.add(line)
    }

    fun forEachSegment(line: (Polyline) -> Unit) {
        segments.forEach { segment ->
            line(segment)
        }
    }
}
