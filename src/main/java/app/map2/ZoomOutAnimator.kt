/*
 * Drives a step-wise zoom-out on the map view's delay handler, following the same path as the
 * zoom-in. Every 50 ms while the shared flag is set, scale shrinks by 0.1 until it is at most 0.5.
 * Then the flag is cleared and the zoom level drops by one. The following run finalises at scale
 * 1, with the centre reprojected at the new zoom, and swaps in pending tile lists. It then reloads
 * tiles, notifies the listener and queues MapViewRunnable(mapView, 2) after 500 ms. zoomOutPending
 * stays true from the first animated step to the end of finalisation.
 */
package app.map2

import android.os.Handler
import android.os.Looper
import app.map.marker.MarkerAnchor
import app.util2.UiHelper
import com.galbefen.map.MwyMapView
import kotlin.jvm.internal.Ref

// --- Smooth zooming animation logic ---
class ZoomOutAnimator(
    val isZooming: Ref.BooleanRef,
    val mapView: MwyMapView
) : Runnable {
    override fun run() {
        if (isZooming.element) {
            mapView.zoomOutPending = true
            // From scale 1, about five 0.1 steps reach 0.5, and the run after that ends the
            // animation.
            if (mapView.scale <= 0.5) {
                isZooming.element = false
                // The zoom level is not lowered at 10 or below. At 10, for example, the animation
                // still finishes and the scale snaps back to 1 at the same zoom.
                if (mapView.zoomLevel > 10) {
                    mapView.zoomLevel--
                }
            } else {
                mapView.scale = mapView.scale - 0.1f
            }
            UiHelper.logDebug("[full map] nextZoomOutState run myIsZooming | scale: ${mapView.scale}")
            // This run is reposted even after the flag is cleared, so the finalising branch runs
            // on the next tick.
            mapView.delayHandler!!.postDelayed(this, 50)
            mapView.invalidate()
            return
        } else {
            mapView.delayHandler!!.removeCallbacks(mapView.delayedRunnable as Runnable)
            mapView.initialPinchDistance = 0f

            // Get lat, lng from the current tile grid
            val (left, top) = MapTileUtils.tileToLatLng(
                mapView.tileGrid.tileX,
                mapView.tileGrid.tileY,
                mapView.tileGrid.zoom
            )
            // Calculate end tiles bounds based on zoom level
            mapView.tileGrid.setZoom(mapView.zoomLevel)
            // The same centre in world units at the new zoom, drawn at scale 1 from now on.
            val c = mapView.tileGrid.centerPoint()
            mapView.centerWorldX = c.latitude
            mapView.centerWorldY = c.longitude
            mapView.scale = 1f
            mapView.swapGrid.setCenter(
                left,
                top,
                mapView.zoomLevel
            )
            mapView.swapGrid.computeBounds(
                mapView.tileSpanX,
                mapView.tileSpanY,
                0,
                0
            )
            if (mapView.swapTileList) {
                // Switch base tiles list to the correct zoom level
                mapView.baseTiles = mapView.swapBaseTiles
                mapView.tdTiles = mapView.swapTdTiles
                mapView.labelTiles = mapView.swapLabelTiles

                mapView.swapTileList = false
            }
            mapView.loadTilesForGrid(mapView.tileGrid, null)
            mapView.fetchTileLayers(false)
            mapView.mapEventListener?.onCameraMoved(
                mapView.centerWorldX,
                mapView.centerWorldY,
                mapView.zoomLevel,
                mapView.tileGrid,
                mapView.scale
            )

            // Update camera frame
            mapView.cameraFrames.add(
                MarkerAnchor(
                    mapView.swapGrid.centerPoint(),
                    1f,
                    mapView.zoomLevel
                )
            )
            mapView.loadTilesAsync(mapView.tileGrid, null)
            mapView.mapEventListener?.onScaleChanged(mapView.scale, mapView.tileGrid)
            Handler(Looper.getMainLooper()).postDelayed(
                MapViewRunnable(
                    mapView, 2
                ), 500)

            // The flag is cleared last, after the tiles, listener callbacks and delayed follow-up
            // have all been set up.
            mapView.zoomOutPending = false
        }
    }

}
