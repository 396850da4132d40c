package com.bramerel.map.mapxusmap.overlay.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.bramerel.map.mapxusmap.R
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants
import com.bramerel.map.mapxusmap.overlay.model.RoutePainterResource

/** The images the route layers draw, by the names the layers use. */
object ResourceUtils {
    private const val SIZE = 60

    /** Plain markers for the start, end and way points, an arrow, and the connector icons. */
    @JvmStatic
    fun getDefaultImageMap(context: Context): HashMap<String, Bitmap> = hashMapOf(
        WalkRouteOverlayConstants.ROUTE_INDOOR_START_ICON_NAME to dot(Color.parseColor("#2E9E5B")),
        WalkRouteOverlayConstants.ROUTE_INDOOR_END_ICON_NAME to dot(Color.parseColor("#E5484D")),
        WalkRouteOverlayConstants.ROUTE_WAYPOINT_ICON_NAME to dot(Color.parseColor("#F3A838")),
        WalkRouteOverlayConstants.ROUTE_INDOOR_ARROW_ICON_NAME to arrow(),
    ).apply {
        mapOf(
            WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_ELEVATOR_UP to R.drawable.icon_elevator_up,
            WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_ELEVATOR_DOWN to R.drawable.icon_elevator_down,
            WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_ESCALATOR_UP to R.drawable.icon_escalator_up,
            WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_ESCALATOR_DOWN to R.drawable.icon_escalator_down,
            WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_STAIRS_UP to R.drawable.icon_stair_up,
            WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_STAIRS_DOWN to R.drawable.icon_stair_down,
            WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_RAMP_UP to R.drawable.w_ramp,
            WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_RAMP_DOWN to R.drawable.w_ramp,
            WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_BUILDING_GATE to R.drawable.icon_enter,
        ).forEach { (name, res) ->
            ContextCompat.getDrawable(context, res)?.let { put(name, it.toBitmap(SIZE, SIZE)) }
        }
    }

    /** The images a RoutePainterResource replaces; unset ones keep their defaults. */
    @JvmStatic
    fun getChangedImageMap(resource: RoutePainterResource): HashMap<String, Bitmap> = HashMap<String, Bitmap>().apply {
        resource.startIcon?.let { put(WalkRouteOverlayConstants.ROUTE_INDOOR_START_ICON_NAME, it) }
        resource.endIcon?.let { put(WalkRouteOverlayConstants.ROUTE_INDOOR_END_ICON_NAME, it) }
        resource.waypointIcon?.let { put(WalkRouteOverlayConstants.ROUTE_WAYPOINT_ICON_NAME, it) }
        resource.arrowIcon?.let { put(WalkRouteOverlayConstants.ROUTE_INDOOR_ARROW_ICON_NAME, it) }
        resource.elevatorUpIcon?.let { put(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_ELEVATOR_UP, it) }
        resource.elevatorDownIcon?.let { put(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_ELEVATOR_DOWN, it) }
        resource.escalatorUpIcon?.let { put(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_ESCALATOR_UP, it) }
        resource.escalatorDownIcon?.let { put(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_ESCALATOR_DOWN, it) }
        resource.rampUpIcon?.let { put(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_RAMP_UP, it) }
        resource.rampDownIcon?.let { put(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_RAMP_DOWN, it) }
        resource.stairsUpIcon?.let { put(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_STAIRS_UP, it) }
        resource.stairsDownIcon?.let { put(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_STAIRS_DOWN, it) }
        resource.buildingGateIcon?.let { put(WalkRouteOverlayConstants.CONNECTOR_ICON_NAME_BUILDING_GATE, it) }
    }

    private fun dot(color: Int): Bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888).also {
        val canvas = Canvas(it)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint)
        paint.color = color
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f - 6, paint)
    }

    /** A white arrow pointing east, as the line layer's symbols follow the line. */
    private fun arrow(): Bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888).also {
        val path = Path().apply {
            moveTo(SIZE * 0.25f, SIZE * 0.2f)
            lineTo(SIZE * 0.8f, SIZE * 0.5f)
            lineTo(SIZE * 0.25f, SIZE * 0.8f)
            close()
        }
        Canvas(it).drawPath(path, Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE })
    }
}
