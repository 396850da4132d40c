package app.model2

import org.json.JSONArray

/**
 * One row of a leg's stop list on the point-to-point detail. type: 'O' boarding stop, 'D' alighting
 * stop, 'S' a stop between (or the "n stops" summary row), 'W' an interchange walk. Rail rows also
 * carry the line colours and the stop's status entries.
 */
class RouteStopItem(
    val seq: Int,
    val companyCode: String,
    val type: Char,
    val name: String,
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val stopId: String = "",
    val lineColor: String = "",
    val railColor: String = "",
    val remark: String = "",
    val status: JSONArray = JSONArray(),
)
