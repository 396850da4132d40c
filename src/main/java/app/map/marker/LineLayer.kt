package app.map.marker

class LineLayer(type: String, lines: ArrayList<Polyline>, visible: Boolean) {
    val name = type
    val segments = lines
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
