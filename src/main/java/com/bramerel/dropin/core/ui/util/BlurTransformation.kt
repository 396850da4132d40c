/*
 * Blurs images loaded by Coil with the RenderScript Toolkit, using a radius that is checked at
 * construction and rounded when the transform runs; the cache key and equality both depend on the
 * radius.
 */
package com.bramerel.dropin.core.ui.util

import android.content.Context
import android.graphics.Bitmap
import com.google.android.renderscript.Toolkit
import coil.size.Size
import kotlin.math.roundToInt
import coil.transform.Transformation

class BlurTransformation @JvmOverloads constructor(
    private val context: Context,
    private val radius: Float = DEFAULT_RADIUS,
) : Transformation {

    init {
        // Construction fails with IllegalArgumentException for any radius outside 0 to 25
        // inclusive.
        require(radius in 0.0..25.0) { "radius must be in [0, 25]." }
    }

    override val cacheKey: String
        get() = "${BlurTransformation::class.java.name}-$radius"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        // Rounds half up, so 0.4 gives 0 and the input bitmap is returned untouched, while 24.6
        // gives 25.
        val blurRadius = radius.roundToInt()
        return if (blurRadius == 0) input else Toolkit.blur(input, blurRadius)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is BlurTransformation && context == other.context &&
            radius == other.radius
    }

    override fun hashCode(): Int =
        context.hashCode() * 31 + radius.hashCode()

    override fun toString(): String = "BlurTransformation(context=$context, radius=$radius)"

    private companion object {
        private const val DEFAULT_RADIUS = 25f
    }

}
