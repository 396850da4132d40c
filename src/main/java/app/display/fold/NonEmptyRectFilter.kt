/*
 * Predicate that keeps features whose rectangle is not zero-sized in both directions.
 */
package app.display.fold

import androidx.window.sidecar.SidecarDisplayFeature

object NonEmptyRectFilter : (SidecarDisplayFeature) -> Boolean {

    /**
     * @param feature	SidecarDisplayFeatureオブジェクト。
     * @return booleanの値。
     */
    override fun invoke(feature: SidecarDisplayFeature): Boolean {
        return hasNonEmptyRect(feature)
    }

    /**
     * @param feature	SidecarDisplayFeatureオブジェクト。
     * @return booleanの値。
     */
    fun hasNonEmptyRect(feature: SidecarDisplayFeature): Boolean {
        // One nonzero side is enough: a 0×40 rect passes, while only 0×0 is rejected.
        return feature.rect.width() != 0 || feature.rect.height() != 0
    }
}
