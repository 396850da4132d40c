package app.map.marker

class LineLayer(type: String, lines: MutableList<Polyline>, visible: Boolean) {
    val name = type
    val segments = lines
    val type get() = name
    val lines get() = segments
    var visible = visible

    fun addSegment(line: Polyline) {
        segments.add(line)
    }

    fun forEachSegment(line: (Polyline) -> Unit) {
        segments.forEach { segment ->
            line(segment)
        }
    }
}
