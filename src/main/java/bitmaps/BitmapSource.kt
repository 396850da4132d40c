package bitmaps

import android.graphics.Bitmap

/** Hands out bitmaps of a size and config and takes them back when done. */
interface BitmapSource {
    fun obtain(width: Int, height: Int, config: Bitmap.Config?): Bitmap

    /** Like obtain, but the pixels may hold old content. */
    fun obtainDirty(width: Int, height: Int, config: Bitmap.Config?): Bitmap

    fun release(bitmap: Bitmap?)
}
