/*
 * Predicate that accepts features whose rect starts at the left or top edge of its coordinate
 * space.
 */
package app.display.fold

import androidx.window.sidecar.SidecarDisplayFeature

object OriginEdgeFilter : (SidecarDisplayFeature) -> Boolean {

    /**
     * @param feature	SidecarDisplayFeatureオブジェクト。
     * @return booleanの値。
     */
    fun isOnOriginEdge(feature: SidecarDisplayFeature): Boolean {
        // One zero is enough: left 0, top 500 passes, while left 10, top 20 fails.
        return (feature.rect.left == 0 || feature.rect.top == 0)
    }

    /**
     * @param feature	SidecarDisplayFeatureオブジェクト。
     * @return booleanの値。
     */
    override fun invoke(feature: SidecarDisplayFeature): Boolean {
        return isOnOriginEdge(feature)
    }
}
