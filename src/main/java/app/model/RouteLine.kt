/*
 * A Polyline built from the given width, type and points, with an added description.
 */
package app.model

import app.map.marker.Polyline

class RouteLine(width: Int, type: String, val desc: String, linePoints: ArrayList<*>) : Polyline(width, type, linePoints)
