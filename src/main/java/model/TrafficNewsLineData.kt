package model

import app.map.marker.Polyline

/** A traffic news line on the map (a queue or a road closure): its news title and description. */
class TrafficNewsLineData(
    width: Int,
    type: String,
    points: ArrayList<*>,
    val title: String,
    val desc: String
) : Polyline(width, type, points)
