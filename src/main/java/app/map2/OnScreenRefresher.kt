/*
 * Rebuilds the view's lists of on-screen markers and on-screen line pieces for the current
 * viewport. With a null filterName it rebuilds everything; otherwise it redoes only the layer
 * whose type or name equals filterName. Markers must be enabled, need a zoom level of at least 10
 * and must fall within a small margin of the viewport's view range. They are then sorted, and the
 * configured top types are moved to the end of the list. Line points are then projected to screen
 * pixels, and each pair of consecutive points that touches the view bounds is stored per layer and
 * segment.
 */
package app.map2

import app.map.layers.DefaultCounts
import app.map.marker.LatLngPoint
import app.map.marker.LineLayer
import app.map.marker.Marker
import app.map.marker.MapViewport
import app.map.marker.Overlay
import app.sort.ComparatorWrapper
import app.util2.UiHelper
import com.galbefen.map.MwyMapView
import java.util.ConcurrentModificationException

/**
 * Holds the target view, the optional layer filter and the viewport whose view range decides which
 * markers count as on screen.
 */
class OnScreenRefresher(
    private val view: MwyMapView,
    private val filterName: String?,
    private val grid: MapViewport
) {

    /**
     * Changes view.onScreenMarkers, view.onScreenLines and the order of view.lines in place. A
     * ConcurrentModificationException while filtering markers or building lines ends that stage
     * without error. The same exception while sorting ends the whole run before any lines are
     * touched.
     */
    fun run() {


            // These view-range bounds are compared directly against marker world coordinates, so
            // the two must be in the same units.
            val viewXMin = grid.viewMinX.toDouble()
            val viewYMin = grid.viewMinY.toDouble()
            val viewXMax = grid.viewMaxX.toDouble()
            val viewYMax = grid.viewMaxY.toDouble()

            // --- Markers ---
            val MARGIN = 2
            // MARGIN widens the accepted range by 2 on every side of the view range.
            try {
                // A null filter clears all markers; with a filter, only entries of that type are
                // removed, so other types keep their previous results.
                if (filterName == null) {
                    view.onScreenMarkers.clear()
                } else if (view.onScreenMarkers.size > 0) {
                    // Remove all existing markers of this type
                    view.onScreenMarkers.removeAll { pair -> pair.first.type == filterName }
                }

                // Iterate over all existing markers to filter visible ones
                for (markerList in view.markers) {
                    if (markerList == null) continue
                    val markerType = markerList.type
                    if (filterName != null && filterName != markerType) continue
                    // Below zoom 10, no marker list contributes, so the list stays empty (or, with
                    // a filter, just loses that type).
                    if (view.zoomLevel < 10) continue

                    // Check if this marker type is user-enabled
                    val typeEnabled = view.markerTypeEnabled.get(markerType) != null && view.markerTypeEnabled.get(markerType)!!

                    // A type with no entry in markerTypeEnabled is treated as disabled.
                    if (typeEnabled) {
                        markerList.forEachMarker { marker ->
                            val wx = marker.position.worldX.toInt()
                            // The world x is truncated toInt before the test; with viewXMin 100
                            // and viewXMax 103, x values from 98 through 105 pass.
                            if (wx >= viewXMin - MARGIN && wx <= viewXMax + MARGIN) {
                                val wy = marker.position.worldY.toInt()
                                if (wy >= viewYMin - MARGIN && wy <= viewYMax + MARGIN) {
                                    view.onScreenMarkers.add(Pair(markerList, marker))
                                }
                            }
                        }
                    }
                }
            } catch (e: ConcurrentModificationException) {
            }

            // If the marker pass stopped early, sorting still runs on the markers collected up to
            // that point.
            try {
                // Sort and separate top-priority markers if configured
                view.onScreenMarkers.sortWith(ComparatorWrapper(3, String.CASE_INSENSITIVE_ORDER))
                UiHelper.logDebug("[marker sorting] 1, ${view.markerTopTypes.size}")
                val topCount = view.markerTopTypes.size
                // Bucket i collects the markers matching markerTopTypes[i], which keeps the
                // configured order of the top types.
                val topMarkers = arrayOfNulls<MutableList<Pair<Overlay, Marker>>>(topCount)
                for (i in 0 until topCount) {
                    topMarkers[i] = mutableListOf()
                }

                if (topCount == 0) {
                    // No top types configured - sort by render priority
                    val cloneOnScreenMarker = view.onScreenMarkers.toMutableList()
                    UiHelper.logDebug("[marker sorting] else cloneOnScreenMarker: ${cloneOnScreenMarker.size} | onScreenMarkers: ${view.onScreenMarkers.size}")
                    // The copy serves only for this size check, and sorting happens only for
                    // non-empty lists.
                    if (cloneOnScreenMarker.size > 0 && cloneOnScreenMarker.size == view.onScreenMarkers.size) {
                        if (view.onScreenMarkers.size > 1) {
                                  // Sorts ascending by the layer's render priority; equal
                                  // priorities yield 0 because r = p1 - p2 is then 0, so their
                                  // order is left unchanged.
                                  view.onScreenMarkers.sortWith { m1: Pair<Overlay, Marker>, m2: Pair<Overlay, Marker> ->
                                val p1 = m1.first.getRenderPriority()
                                val p2 = m2.first.getRenderPriority()
                                if (p1 != p2) {
                                    if (p1 > p2) 1 else -1
                                } else {
                                    var r = p1 - p2
                                    if (r > 0) r = 1
                                    if (r < 0) r = -1
                                    r
                                }
                                        }

                        }
                    }
                } else {
                    // Separate top-priority markers from regular markers
                    UiHelper.logDebug("[marker sorting] 2, $topCount")
                    // Matches are collected first and removed afterwards, because removing from
                    // onScreenMarkers while iterating it would throw
                    // ConcurrentModificationException.
                    val removed: MutableList<Pair<Overlay, Marker>> = mutableListOf()
                    for (marker in view.onScreenMarkers) {
                        val markerList = marker.first
                        val mk = marker.second
                        val markerType = markerList.type
                        for (i in 0 until view.markerTopTypes.size) {
                            UiHelper.logDebug("[marker sorting] 2B, check remove $markerType")
                            // Each top-type entry is tested with the `in` operator against the
                            // layer type; a type matching several entries is added to each of
                            // those buckets.
                            if (markerType in view.markerTopTypes[i]) {
                                UiHelper.logDebug("[marker sorting] 2C, to be removed $markerType")
                                topMarkers[i]?.add(marker)
                                removed.add(marker)
                            }
                        }
                    }

                    // Remove top-priority markers from the main list
                    for (m in removed) {
                        val markerList = m.first
                        val mk = m.second
                        UiHelper.logDebug("[marker sorting] 3, remove ${markerList.type}")
                        // Removes the first element equal to the pair.
                        view.onScreenMarkers.remove(m)
                    }

                    // Sort the remaining markers
                    if (view.onScreenMarkers.size > 1) {
                        view.onScreenMarkers.sortWith { m1: Pair<Overlay, Marker>, m2: Pair<Overlay, Marker> ->
                                  val p1 = m1.first.getRenderPriority()
                                val p2 = m2.first.getRenderPriority()
                                if (p1 != p2) {
                                    if (p1 > p2) 1 else -1
                                } else {
                                    var r = p1 - p2
                                    if (r > 0) r = 1
                                    if (r < 0) r = -1
                                    r
                                }
                        }
                    }

                    // Re-add top-priority markers at the end
                    for (i in 0 until topCount) {
                        UiHelper.logDebug("[marker sorting] 4, onScreenTopMarkers $i")
                        for (m in topMarkers[i].orEmpty()) {
                            val markerList = m.first
                            val mk = m.second
                            UiHelper.logDebug("[marker sorting] 5, add ${markerList.type}")
                            view.onScreenMarkers.add(m)
                        }
                    }
                }
            } catch (e: ConcurrentModificationException) {
                // Ending here skips the entire line stage, so onScreenLines keeps its previous
                // contents.
                return
            }

            // --- Lines ---
            val lineTypes = view.lines
            try {
                if (filterName == null) {
                    view.onScreenLines.clear()
                } else {
                    // Entries are removed by their LineLayer key, for each layer whose name equals
                    // the filter.
                    for (line in lineTypes) {
                        if (line.name == filterName) {
                            view.onScreenLines.remove(line)
                        }
                    }
                }

                // Move the "Traffic Speed" layer to the front
                var trafficIdx = -1
                // This value is read only after the loop has set trafficIdx to a real index.
                var trafficLine = LineLayer("", mutableListOf(), false)
                for (i in lineTypes.indices) {
                    if (lineTypes[i].name == "Traffic Speed") {
                        trafficIdx = i
                        trafficLine = lineTypes[i]
                        break
                    }
                }
                // Index 0 means the layer is already first and -1 means it is absent; in both
                // cases nothing moves.
                if (trafficIdx > 0) {
                    lineTypes.removeAt(trafficIdx)
                    lineTypes.add(0, trafficLine)
                }

                // Process each line type
                for (line in lineTypes) {
                    val lineName = line.name
                    if (filterName != null && filterName != lineName) continue

                    // 檢查用戶是否啟用
                    val typeEnabled = view.lineTypeEnabled.get(lineName) != null && view.lineTypeEnabled.get(lineName)!!

                    if (typeEnabled) {
                        // 從 defaults 取得顯示門檻
                        val minZoom = when {
                            // The threshold comes from DefaultCounts.defaults keyed by line name,
                            // and defaults to 10; with a threshold of 12, the layer is processed
                            // only at zoom 12 or above.
                            DefaultCounts.defaults.get(lineName) != null -> DefaultCounts.defaults.get(lineName) as Int
                            else -> 10
                        }

                        if (view.zoomLevel >= minZoom) {
                            // Every segment of a qualifying layer gets an entry, even when none of
                            // its point pairs are on screen, so it may map to an empty list.
                            line.forEachSegment { seg ->
                                if (!view.onScreenLines.containsKey(line)) {
                                    // The new layer map already holds this segment, so the next
                                    // check adds nothing for it.
                                    view.onScreenLines.put(line, linkedMapOf(Pair(seg, mutableListOf<Pair<LatLngPoint, LatLngPoint>>())))
                                }
                                if (!view.onScreenLines[line]!!.containsKey(seg)) {
                                    view.onScreenLines[line]!!.put(seg, mutableListOf())
                                }

                                // The first point never stores a pair because prevPt is still
                                // null, so the 0,0 start values never reach the result.
                                var prevScreenX = 0f
                                var prevScreenY = 0f
                                var prevPt: LatLngPoint? = null

                                for (pt in seg.points) {
                                    // World position to screen position, stored in the point's pixel position
                                    val tx = pt.pixel
                                    val posWorld = pt.world
                                    // The x offset from the grid origin is scaled by 512 and then
                                    // centred; worldX 10.5, originX 10 and centerX 540 give 10.5
                                    // minus 10, times 512, plus 540, which is 796.
                                    val cx = (posWorld.worldX - view.tileGrid.originX) * 512 + view.centerX
                                    // The screen position is written back into the point's own
                                    // pixel field, so each processed point keeps its latest
                                    // projection.
                                    tx.worldX = cx
                                    val cy = (posWorld.worldY - view.tileGrid.originY) * 512 + view.centerY
                                    tx.worldY = cy
                                    val screenX = cx.toFloat()
                                    val screenY = cy.toFloat()

                                    val bL = view.boundLeft
                                    val bR = view.boundRight
                                    val bT = view.boundTop
                                    val bB = view.boundBottom

                                    // Both tests include the bounds themselves.
                                    val prevVisible = prevScreenX <= bR && bL <= prevScreenX &&
                                            prevScreenY <= bB && bT <= prevScreenY
                                    val currVisible = screenX <= bR && bL <= screenX &&
                                            screenY <= bB && bT <= screenY

                                    // One endpoint inside the bounds is enough; a pair with both
                                    // ends outside is not stored, even if the line between them
                                    // crosses the bounds.
                                    if (prevVisible || currVisible) {
                                        if (prevPt != null) {
                                            view.onScreenLines.get(line)!!.get(seg)!!.add(Pair(prevPt, pt))
                                        }
                                    }

                                    prevScreenX = screenX
                                    prevScreenY = screenY
                                    prevPt = pt
                                }
                            }
                        }
                    }
                }
            } catch (e: ConcurrentModificationException) {
            }



    }

}
