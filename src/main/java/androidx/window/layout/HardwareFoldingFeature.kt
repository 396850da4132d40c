/*
 * Holds a folding feature's bounds, type and state, and rejects invalid bounds when constructed:
 * they need a non-zero width or height and must start at the window's left or top edge.
 * Orientation follows the longer side, and equality and hashing use all three values.
 */
package androidx.window.layout

import windowcore.FoldingFeatureBounds

class HardwareFoldingFeature(
    val featureBounds: FoldingFeatureBounds,
    val type: h_2,
    val state: e_2
) {

    init {
        // A 0x0 rectangle fails, but a 0-wide, 100-high line passes, since only one side must be
        // non-zero.
        require(featureBounds.width() != 0 || featureBounds.height() != 0) {
            "Bounds must be non zero"
        }
        // Left 0 with top 400 passes; left 50 with top 20 fails.
        require(featureBounds.left == 0 || featureBounds.top == 0) {
            "Bounding rectangle must start at the top or left window edge for folding features"
        }
    }


    val orientation: c_2
        get() = if (featureBounds.width() > featureBounds.height()) {
            c_2.c
        } else {
            c_2.b
        }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as HardwareFoldingFeature

        if (featureBounds != other.featureBounds) return false
        if (type != other.type) return false
        if (state != other.state) return false

        return true
    }

    /**
     * Uses the same three values as equals, so equal features hash equally.
     */
    override fun hashCode(): Int {
        var result = featureBounds.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + state.hashCode()
        return result
    }

    override fun toString(): String {
        return HardwareFoldingFeature::class.java.simpleName + " { " +
            "$featureBounds, type=$type, state=$state }"
    }

    companion object
}
