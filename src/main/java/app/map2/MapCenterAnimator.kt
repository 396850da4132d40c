/*
 * Runs a repeating eased pan on the map view's handler. Each run moves a smoothed world position
 * halfway toward the view's current centre, re-centres the tile grid on that point, loads tiles
 * and reposts itself after 100 ms. The position and gap values sit in Ref holders shared with the
 * creator, so they carry over from one run to the next. The loop ends when the view snaps to the
 * fixed anchor.
 */
package app.map2

import com.galbefen.map.MwyMapView
import kotlin.jvm.internal.Ref

class MapCenterAnimator(
    val smoothedX: Ref.DoubleRef, val mapView: MwyMapView, val smoothedY: Ref.DoubleRef,
    val deltaX: Ref.DoubleRef,
    val deltaY: Ref.DoubleRef,
    val anchorX: Double,
    val anchorY: Double
) : Runnable {
    override fun run() {
        // Smoothly interpolate the center
        smoothedX.element = (smoothedX.element + mapView.centerWorldX) / 2
        smoothedY.element = (smoothedY.element + mapView.centerWorldY) / 2
        // The deltas hold the absolute gap. On an exact match neither branch runs and the old
        // delta stays, which is why the stop test also checks for equality.
        if (smoothedX.element > mapView.centerWorldX) {
            deltaX.element = smoothedX.element - mapView.centerWorldX
        } else if (smoothedX.element < mapView.centerWorldX) {
            deltaX.element = mapView.centerWorldX - smoothedX.element
        }
        if (smoothedY.element > mapView.centerWorldY) {
            deltaY.element = smoothedY.element - mapView.centerWorldY
        } else if (smoothedY.element < mapView.centerWorldY) {
            deltaY.element = mapView.centerWorldY - smoothedY.element
        }
        val (smoothedLat, smoothedLng) = MapTileUtils.tileToLatLng(
            smoothedX.element / 512.0,
            smoothedY.element / 512.0,
            mapView.zoomLevel
        )
        // The loop stops when both gaps are under 10 or the position matches the centre exactly.
        // For example, gaps of 8 and 3 stop it, while 8 and 12 keep it going. On stopping, the
        // view snaps to anchorX/anchorY rather than to the smoothed point, and nothing is
        // reposted.
        if ((deltaX.element < 10 && deltaY.element < 10) || (smoothedX.element == mapView.centerWorldX && smoothedY.element == mapView.centerWorldY)) {
            // If we are close enough to the target center, stop the animation
            mapView.setCenterAndZoom(anchorX, anchorY, mapView.zoomLevel)
            // Stop updating
            mapView.handler?.removeCallbacks(mapView.tileSource as Runnable)
            return
        }

        // Calculate the tile bounds based on the current center
        mapView.tileGrid.setCenter(
            smoothedLat,
            smoothedLng,
            mapView.zoomLevel
        )
        mapView.loadTilesForGrid(mapView.tileGrid, null)
        mapView.tileGrid.computeBounds(
            mapView.tileSpanX,
            mapView.tileSpanY,
            mapView.tileCols,
            mapView.tileRows
        )
        mapView.fetchTileLayers(false)

        // Schedule next update
        mapView.handler!!.postDelayed(this, 100)
    }
}
