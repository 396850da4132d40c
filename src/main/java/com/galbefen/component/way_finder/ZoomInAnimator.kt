/*
 * Runs as a repeating 50 ms step on view.animationHandler that enlarges view.scale until it
 * reaches 2, then raises view.zoom by one and resets scale to 1. The shared animating flag chooses
 * between stepping and a single finishing pass that re-anchors the viewports, swaps in pending
 * tiles, reloads and redraws, and notifies the listener.
 */
package com.galbefen.component.way_finder

import app.core.map.MapProjection
import app.core.map.model.FlingStep
import kotlin.jvm.internal.Ref

class ZoomInAnimator(private val animating: Ref.BooleanRef, private val view: WayFinderMapView) : java.lang.Runnable {
    override fun run() {
        if (animating.element) {
            if (view.scale >= 2f) {
                animating.element = false
                // finished animating
                view.zoom = view.zoom + 1
                view.scale = 1f
            } else {
                view.scale += 0.2f
            }
            // The finishing tick also reposts, so the next run sees animating false and takes the
            // else branch, which does not repost.
            view.animationHandler!!.postDelayed(this, 50)
            view.invalidate()
        } else {
            view.animationHandler!!.removeCallbacks(view.pendingRunnable as Runnable)

            val center = view.viewport.center
            view.centerLng = center.lng
            view.centerLat = center.lat
            view.zoomBase = 0f
            // Converted before updateZoom so the viewport pixel is read at the zoom it was
            // measured in.
            val tuple = MapProjection.pixelToCoordinate(view.viewport.pixelX, view.viewport.pixelY, view.viewport.zoom)
            view.viewport.updateZoom(view.zoom)
            view.flingViewport.moveTo(tuple.first, tuple.second, view.zoom)
            view.flingViewport.resize(view.tileRadiusX, view.tileRadiusY)
            if (view.isSwappingTiles) {
                view.tileCache = view.pendingTileCache
                view.isSwappingTiles = false
            }

            view.loadTiles(view.viewport)
            view.redrawTiles()

            view.listener?.onCenterChanged(view.centerLng, view.centerLat, view.zoom, view.viewport, view.scale)
            view.listener?.onViewportChanged(view.centerLng, view.centerLat, view.zoom, view.viewport, view.scale)
            view.flingSteps.add(FlingStep(view.flingViewport.bounds, 1f, view.zoom))

            view.updateFeatureOverlays(view.viewport)
            view.listener?.onScaleChanged(view.scale, view.viewport)
        }
    }
}
