/*
 * Keeps only display features whose type is fold or hinge, and is itself a function, so the object
 * can be passed straight to filter calls as the predicate.
 */
package app.display.fold

import androidx.window.sidecar.SidecarDisplayFeature

object FoldOrHingeFilter : (SidecarDisplayFeature) -> Boolean {

    /**
     * @param feature	SidecarDisplayFeatureオブジェクト。
     * @return booleanの値。
     */
    fun isFoldOrHinge(feature: SidecarDisplayFeature): Boolean {
        // Any other type value is rejected.
        return feature.type == SidecarDisplayFeature.TYPE_FOLD ||
                feature.type == SidecarDisplayFeature.TYPE_HINGE
    }

    /**
     * @param feature	SidecarDisplayFeatureオブジェクト。
     * @return booleanの値。
     */
    override fun invoke(feature: SidecarDisplayFeature): Boolean {
        return isFoldOrHinge(feature)
    }
}
