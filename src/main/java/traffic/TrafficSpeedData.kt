package traffic

import app.map.marker.LineLayer

/** The speed map's coloured road lines, drawn on the map under the name "Traffic Speed". */
object TrafficSpeedData {
    @JvmField val current = LineLayer("Traffic Speed", ArrayList(), false)
}
