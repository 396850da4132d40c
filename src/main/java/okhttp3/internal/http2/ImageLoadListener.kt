package okhttp3.internal.http2

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool

/** Told of an image load's steps: a bitmap decoded, a resource ready, recycled or stopped. */
interface ImageLoadListener {
    fun onBitmapReady(bitmap: Bitmap, pool: BitmapPool)
    fun onResourceReady(resource: Any)
    fun onRecycle()
    fun onStop()
}
