/*
 * Renders a map marker bitmap for one event and identifies it by event ID. drawMarker loads a
 * background drawable and a remote icon through the ImageLoader held in Koin's global context,
 * then circle-crops the icon and paints it onto the background. Equality and hashing use only
 * eventId, and getRawData hands back the wrapped Event.
 */
package com.bramerel.dropin.core.marker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.graphics.drawable.toBitmap
import coil.ImageLoader
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.bramerel.dropin.R
import com.bramerel.dropin.core.data.remote.model.Event
import org.koin.core.context.GlobalContext

class EventMarker(
    val eventId: String,
    val locationId: String,
    override val lat: Double,
    override val lon: Double,
    private val iconUrl: String,
    override val anchor: String = "bottom",
    override val buildingId: String?,
    override val floorId: String?,
    val ordinal: Int?,
    val event: Event
) : DropInMarker {

    /**
     * Suspends while the ImageLoader runs both requests, so it must be called from a coroutine; if
     * the icon yields no drawable, the plain background is returned.
     */
    override suspend fun drawMarker(context: Context): Bitmap {
        // All sizes are base units times 3: the canvas is 108 by 126 pixels and the icon 90 by 90.
        val scale = 3f
        val height = scale * 42f
        val width = 36f * scale
        val iconSize = scale * 30f
        val imageLoader = GlobalContext.get().get<ImageLoader>()
        val request = ImageRequest.Builder(context)
            .data(R.drawable.event_marker_bg)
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
        // The canvas draws into the background bitmap itself, so the icon ends up in the outer
        // bitmap returned at the end.
        val canvas = Canvas(bitmap)
        val paint =
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.FILL_AND_STROKE
            }
        val iconRequest =
            ImageRequest.Builder(context)
                .data(iconUrl)
                .allowHardware(false) // Hardware bitmaps are unsupported by canvas
                .transformations(
                    CircleCropTransformation(
                    )
                ).build()
        val iconDrawable = imageLoader.execute(iconRequest).drawable
        iconDrawable?.let {
            val bitmap =
                iconDrawable
                    .toBitmap(
                        width = iconSize.toInt(),
                        height = iconSize.toInt(),
                        config = Bitmap.Config.ARGB_8888
                    )

            bitmap?.let {
                // Both offsets use width, so with 108 and 90 the icon sits at (9, 9): centred
                // across and 9 pixels from the top, not centred in the 126-pixel height.
                canvas.drawBitmap(
                    bitmap,
                    (width - iconSize) / 2,
                    (width - iconSize) / 2,
                    paint
                )
            }
        }
        return bitmap
    }

    /**
     * Two markers with the same eventId are equal even if their coordinates, floor or event
     * differ, and hashCode agrees with this.
     */
    override fun equals(other: Any?): Boolean {
        return if (other != null && other is EventMarker) {
            other.eventId == eventId
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        return eventId.hashCode()
    }

    override fun getRawData(): Any {
        return event
    }
}
