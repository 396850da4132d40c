/*
 * Map marker at lat1/lon1 carrying a name and type, keyed by the id as text.
 */
package app.geo

import app.map.marker.Marker

class NamedLocation(
    id: Int,
    val name: String,
    val type: String,
    extra: Int,
    lat1: Double,
    lon1: Double
) : Marker(lat1, lon1, id.toString())
