/*
 * Renders a map marker bitmap for a point of interest, identified by poiId. drawMarker picks
 * between a circle-cropped custom icon painted on a background and a plain category icon. The
 * custom path falls back to the category path when its icon fails to load, and the category path
 * in turn falls back from icon.url to icon.defaultUrl to a bundled drawable. Images come from the
 * ImageLoader held in Koin's global context.
 */
package com.bramerel.dropin.core.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.core.graphics.drawable.toBitmapOrNull
import coil.ImageLoader
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.map.mapxusmap.R
import org.koin.core.context.GlobalContext

class PoiMarker(
    val poiId: String,
    override val lat: Double,
    override val lon: Double,
    val icon: IconUrls,
    override val anchor: String = "bottom",
    override val buildingId: String?,
    override val floorId: String?,
    private val customizedIcon: String? = null
) : DropInMarker {
    /**
     * Tries three sources in order and stops at the first that yields a bitmap, so only a failed
     * or unconvertible load moves on; every source is sized to 108 pixels.
     */
    private suspend fun drawCategoryIcon(context: Context): Bitmap {
        val imageLoader = GlobalContext.get().get<ImageLoader>()
        var finalBitmap =
            run {
                val request =
                    ImageRequest.Builder(context)
                        .data(icon.url)
                        .size(108)
                        .build()
                val iconDrawable =
                    imageLoader
                        .execute(request)
                        .drawable

                // toBitmapOrNull gives null when the drawable cannot supply a bitmap, which also
                // sends control to the fallback below.
                iconDrawable?.let {
                    it.toBitmapOrNull()
                }
            }
        // Fall back to the default category icon URL
        if (finalBitmap == null) {
            val defaultRequest =
                ImageRequest.Builder(context)
                    .data(icon.defaultUrl)
                    .size(108)
                    .build()
            val defaultDrawable =
                imageLoader
                    .execute(defaultRequest)
                    .drawable

            defaultDrawable?.let {
                finalBitmap =
                    it.toBitmapOrNull()
            }
        }

        // Fall back to the bundled marker drawable
        if (finalBitmap == null) {
            // The !! throws if the resource cannot be loaded; otherwise this branch always
            // assigns, which is what makes the final !! hold.
            val defaultDrawable =
                AppCompatResources
                    .getDrawable(context, R.drawable.maplibre_marker_icon_default)!!
            finalBitmap =
                defaultDrawable.toBitmap(
                    width = 108,
                    height = 108
                )
        }
        return finalBitmap!!
    }

    /**
     * Builds the same 108 by 126 layout as EventMarker, with a 90-pixel icon drawn at (9, 9) on
     * the POI background.
     */
    private suspend fun drawCustomizedIcon(context: Context): Bitmap {
        val scale = 3f
        val height = scale * 42f
        val width = 36f * scale
        val iconSize = scale * 30f

        val imageLoader = GlobalContext.get().get<ImageLoader>()
        val request =
            ImageRequest.Builder(context)
                .data(com.bramerel.dropin.R.drawable.poi_marker_bg)
                .build()
        val backgroundDrawable =
            imageLoader
                .execute(request)
                .drawable!!
        val bitmap =
            backgroundDrawable
                .toBitmap(
                    width = width.toInt(),
                    height = height.toInt()
                )

        val iconRequest =
            ImageRequest.Builder(context)
                .data(customizedIcon)
                .allowHardware(false) // Hardware bitmaps are unsupported by canvas
                .transformations(
                    CircleCropTransformation(
                    )
                ).build()
        val iconDrawable = imageLoader.execute(iconRequest).drawable
        val iconBitmap =
            iconDrawable?.let {
                iconDrawable
                    .toBitmap(
                        width = iconSize.toInt(),
                        height = iconSize.toInt(),
                        config = Bitmap.Config.ARGB_8888
                    )
            }

        // When the custom icon fails, the loaded background is discarded and the category icon is
        // returned instead, so callers may get that bitmap's size rather than the 108 by 126
        // shape.
        if (iconBitmap != null) {
            val canvas = Canvas(bitmap)
            val paint =
                Paint(
                    Paint.ANTI_ALIAS_FLAG
                ).apply {
                    style = Paint.Style.FILL_AND_STROKE
                }
            canvas.drawBitmap(
                iconBitmap,
                (width - iconSize) / 2,
                (width - iconSize) / 2,
                paint
            )
            return bitmap
        } else {
            return drawCategoryIcon(context)
        }
    }

    /**
     * A null customizedIcon goes straight to the category icon; any non-null value, even one that
     * fails to load, tries the custom layout first.
     */
    override suspend fun drawMarker(context: Context): Bitmap {
        return if (customizedIcon == null) {
            drawCategoryIcon(context)
        } else {
            drawCustomizedIcon(context)
        }
    }

    /**
     * Equality and hashCode depend only on poiId, so markers for the same POI match regardless of
     * position or icon.
     */
    override fun equals(other: Any?): Boolean {
        return if (other != null && other is PoiMarker) {
            other.poiId == poiId
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return poiId.hashCode()
    }

    /**
     * Returns the ID string, whereas EventMarker returns its whole Event object.
     */
    override fun getRawData(): Any {
        return poiId
    }
}
