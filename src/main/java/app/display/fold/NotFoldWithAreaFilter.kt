/*
 * Predicate that rejects fold features having a real area, while accepting every non-fold type and
 * any fold with zero width or height.
 */
package app.display.fold

import androidx.window.sidecar.SidecarDisplayFeature

object NotFoldWithAreaFilter : (SidecarDisplayFeature) -> Boolean {

    /**
     * @param feature	SidecarDisplayFeatureオブジェクト。
     * @return booleanの値。
     */
    override fun invoke(feature: SidecarDisplayFeature): Boolean {
        return isNotFoldWithArea(feature)
    }

    /**
     * @param feature	SidecarDisplayFeatureオブジェクト。
     * @return booleanの値。
     */
    fun isNotFoldWithArea(feature: SidecarDisplayFeature): Boolean {
        // A fold of 0×1200 passes and a fold of 10×1200 fails, while a hinge of 10×1200 passes
        // because its type alone decides.
        return (feature.type != SidecarDisplayFeature.TYPE_FOLD
                || feature.rect.width() == 0 || feature.rect.height() == 0)
    }
}
