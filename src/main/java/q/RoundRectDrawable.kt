package q

import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * A card's rounded background (the card library's RoundRectDrawable): its shadow padding
 * (elevation), whether it insets for padding and for the corner radius, and its radius. The
 * library's class and these members are package-private or private: by reflection.
 */
class RoundRectDrawable(val drawable: Drawable) {
    private fun field(name: String) = drawable.javaClass.getDeclaredField(name).apply { isAccessible = true }

    var elevation: Float
        get() = field("mPadding").getFloat(drawable)
        set(value) = field("mPadding").setFloat(drawable, value)
    var usesCompatPadding: Boolean
        get() = field("mInsetForPadding").getBoolean(drawable)
        set(value) = field("mInsetForPadding").setBoolean(drawable, value)
    var preventsCornerOverlap: Boolean
        get() = field("mInsetForRadius").getBoolean(drawable)
        set(value) = field("mInsetForRadius").setBoolean(drawable, value)
    val radius: Float
        get() = field("mRadius").getFloat(drawable)

    fun updateBounds(bounds: Rect?) {
        drawable.javaClass.getDeclaredMethod("updateBounds", Rect::class.java).apply { isAccessible = true }.invoke(drawable, bounds)
    }

    fun invalidateSelf() = drawable.invalidateSelf()
}
