/*
 * A drawable route line that also carries its time zone, effective day, remarks and colour name.
 */
package app.route

import app.map.marker.Polyline

class RouteInfo(
    type: String,
    width: Int,
    @JvmField val timeZone: String,
    @JvmField val effectiveDay: String,
    @JvmField val remarks: String,
    @JvmField val colorName: String,
    linePoints: ArrayList<*>
) : Polyline(width, type, linePoints)
