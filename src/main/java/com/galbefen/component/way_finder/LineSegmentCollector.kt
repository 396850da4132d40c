/*
 * Projects every point of one route line to screen coordinates, storing them on the point itself.
 * It then records each consecutive pair of points whose segment has at least one end inside the
 * view rectangle. Results go into view.onScreenLines under the route and then the line, and both
 * map levels are created on first use.
 */
package com.galbefen.component.way_finder

import app.common.map.model.LinePoint
import app.common.map.model.MapLine
import app.common.map.model.RouteLayer

/**
 * Collects line segments for a feature and prepares on-screen path data.
 */
class LineSegmentCollector(
    private val view: WayFinderMapView,
    private val route: RouteLayer
) : (MapLine) -> Unit {
    override fun invoke(line: MapLine) {
        if (!view.onScreenLines.containsKey(route)) {
            view.onScreenLines[route] = hashMapOf(line to arrayListOf())
        }
        if (!view.onScreenLines[route]!!.containsKey(line)) {
            view.onScreenLines[route]!![line] = arrayListOf()
        }
        var idx = 0
        var prev: LinePoint? = null

        var prevX = 0f
        var prevY = 0f
        for (cur in line.points()) {
            idx++

            // Convert the point's tile position to screen coordinates.
            cur.screenPoint().setX((cur.tilePosition().x() - view.viewport.centerTileX()) * 512 + view.centerX)
            cur.screenPoint().setY((cur.tilePosition().y() - view.viewport.centerTileY()) * 512 + view.centerY)

            val curX = cur.screenPoint().x().toFloat()
            val curY = cur.screenPoint().y().toFloat()
            // The first point only seeds prev, so a line of n points yields at most n-1 segments.
            if (idx > 1) {
                val prevInside = prevX <= view.viewRight &&
                    view.viewLeft <= prevX &&
                    prevY <= view.viewBottom &&
                    view.viewTop <= prevY
                val curInside = curX <= view.viewRight &&
                    view.viewLeft <= curX &&
                    curY <= view.viewBottom &&
                    view.viewTop <= curY
                // A segment is kept if either endpoint lies within the view edges, inclusive; one
                // that crosses the view with both ends outside is not recorded.
                if (prevInside || curInside) {
                    view.onScreenLines[route]!![line]!!.add(Pair(prev!!, cur))
                }
            }
            prev = cur

            prevX = curX
            prevY = curY
        }
    }
}
