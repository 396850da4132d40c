package com.bramerel.map.mapxusmap.overlay.utils

import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyValue
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants

/**
 * Layer properties of the drawn route. Features carry their floor key ("venueId-ordinal", or
 * "outdoor") under WalkRouteOverlayConstants.FLOOR_ID_PROPERTY_KEY; what lies on the shown floor
 * or outdoors is opaque, the rest translucent (or hidden).
 */
object PropertyUtils {
    private const val TRANSLUCENT = 0.3f

    private fun onShownFloor(key: String): Expression = Expression.any(
        Expression.eq(Expression.get(WalkRouteOverlayConstants.FLOOR_ID_PROPERTY_KEY), Expression.literal(key)),
        Expression.eq(Expression.get(WalkRouteOverlayConstants.FLOOR_ID_PROPERTY_KEY), Expression.literal(WalkRouteOverlayConstants.OUTDOOR_KEY))
    )

    private fun opacity(key: String, elsewhere: Float): Expression =
        Expression.switchCase(onShownFloor(key), Expression.literal(1f), Expression.literal(elsewhere))

    /** Start and end markers stay visible, translucent away from their floor. */
    @JvmStatic
    fun getStartEndLayerOpacityProperty(key: String): PropertyValue<Expression> =
        PropertyFactory.iconOpacity(opacity(key, TRANSLUCENT))

    /** Connector icons show only on their own floor. */
    @JvmStatic
    fun getConnectorLayerOpacityProperty(key: String): PropertyValue<Expression> =
        PropertyFactory.iconOpacity(opacity(key, 0f))

    @JvmStatic
    fun getSymbolLayerOpacityProperty(key: String, hiddenTranslucentPaths: Boolean): PropertyValue<Expression> =
        PropertyFactory.iconOpacity(opacity(key, if (hiddenTranslucentPaths) 0f else TRANSLUCENT))

    @JvmStatic
    fun getLineLayerOpacityProperty(key: String, hiddenTranslucentPaths: Boolean): PropertyValue<Expression> =
        PropertyFactory.lineOpacity(opacity(key, if (hiddenTranslucentPaths) 0f else TRANSLUCENT))

    /** The line colour by the feature's line colour type: 0 outdoor, 1 indoor, 2 shuttle bus. */
    @JvmStatic
    fun getLineColorExpression(indoorLineColor: Int, outdoorLineColor: Int, shuttleBusLineColor: Int): Expression =
        Expression.match(
            Expression.get(WalkRouteOverlayConstants.LINE_COLOR_TYPE_PROPERTY_KEY),
            Expression.color(indoorLineColor),
            Expression.stop(0, Expression.color(outdoorLineColor)),
            Expression.stop(1, Expression.color(indoorLineColor)),
            Expression.stop(2, Expression.color(shuttleBusLineColor)),
        )

    /** A dashed grey line, shown only when isAdd. */
    @JvmStatic
    fun generatedSupplementProperties(layer: LineLayer, isAdd: Boolean): LineLayer =
        layer.withProperties(
            PropertyFactory.lineWidth(4f),
            PropertyFactory.lineColor(WalkRouteOverlayConstants.DEFAULT_DASH_LINE_COLOR),
            PropertyFactory.lineDasharray(arrayOf(1f, 2f)),
            PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
            PropertyFactory.visibility(if (isAdd) Property.VISIBLE else Property.NONE),
        )
}
