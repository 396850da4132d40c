package app.graphics

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap

/** A drawable drawn into a bitmap of a size in pixels (markers and icons); the last value is unused. */
object BitmapUtils {
    @JvmStatic fun toBitmap(drawable: Drawable, width: Int, height: Int, flags: Int = 0): Bitmap =
        drawable.toBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1))
    @JvmStatic fun drawableToBitmap(drawable: Drawable, width: Int, height: Int, flags: Int) = toBitmap(drawable, width, height, flags)
    @JvmStatic fun createScaledBitmap(drawable: Drawable, width: Int, height: Int, flags: Int) = toBitmap(drawable, width, height, flags)
    @JvmStatic fun getBitmap(drawable: Drawable, width: Int, height: Int, flags: Int) = toBitmap(drawable, width, height, flags)
}
