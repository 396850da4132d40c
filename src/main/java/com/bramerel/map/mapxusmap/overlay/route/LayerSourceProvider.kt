/*
 * Keeps one shared set of route overlay layers for a Mapbox style: initLayer builds nine layers
 * (four line, five symbol) from a RoutePainterResource, addLayer stacks them into a style, and
 * clean removes them together with their eight GeoJSON sources. updateSource creates or refills
 * those sources with feature data. changeLayerProperties and changeLayerOpacity restyle the layers
 * afterwards. The layers sit in lateinit fields of a singleton, so initLayer must run before
 * addLayer or changeLayerProperties, and every caller works on the same layer instances.
 */
package com.bramerel.map.mapxusmap.overlay.route

import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineCap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineJoin
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.symbolPlacement
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.symbolSpacing
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.visibility
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants
import com.bramerel.map.mapxusmap.overlay.model.RoutePainterResource
import com.bramerel.map.mapxusmap.overlay.utils.PropertyUtils

object LayerSourceProvider {
    /**
     * Layer instances built by initLayer and reused by addLayer, changeLayerProperties and clean;
     * reading any of them before initLayer has run throws UninitializedPropertyAccessException.
     */
    private lateinit var routeIndoorLineLayer: LineLayer
    private lateinit var routeStartSupplementLineLayer: LineLayer
    private lateinit var routeEndSupplementLineLayer: LineLayer
    private lateinit var routeWaypointSupplementLineLayer: LineLayer
    private lateinit var routeStartLayer: SymbolLayer
    private lateinit var routeEndLayer: SymbolLayer
    private lateinit var routeWaypointLayer: SymbolLayer
    private lateinit var routeIndoorConnectorLayer: SymbolLayer
    private lateinit var routeIndoorArrowLayer: SymbolLayer

    /**
     * add layer
     */
    fun addLayer(style: Style?) {
        style?.apply {
            // Each addLayerBelow puts the layer directly under the named one, so start, end and
            // waypoint end up stacked in that order from bottom to top, all beneath the location
            // accuracy layer.
            addLayerBelow(routeStartLayer, "mapbox-location-accuracy-layer")
            addLayerBelow(routeEndLayer, "mapbox-location-accuracy-layer")
            addLayerBelow(routeWaypointLayer, "mapbox-location-accuracy-layer")
            // These calls name route layers added just before them as their reference, so the
            // order of the calls matters: each reference layer must already be in the style.
            addLayerBelow(routeIndoorConnectorLayer, "maphive-route-indoor-start-layer")
            addLayerBelow(routeIndoorArrowLayer, "maphive-route-indoor-connector-layer")
            addLayerBelow(routeIndoorLineLayer, "maphive-route-indoor-arrow-layer")
            // The three supplement lines all go under the route line. This gives a bottom-to-top
            // stack of start, end and waypoint supplement lines, then line, arrow, connector,
            // start, end and waypoint.
            addLayerBelow(routeStartSupplementLineLayer, "maphive-route-indoor-line-layer")
            addLayerBelow(routeEndSupplementLineLayer, "maphive-route-indoor-line-layer")
            addLayerBelow(routeWaypointSupplementLineLayer, "maphive-route-indoor-line-layer")
        }
    }

    /**
     * change layer opacity
     */
    fun changeLayerOpacity(style: Style, key: String, hiddenTranslucentPaths: Boolean) {
        // Layers are looked up in the style by id rather than taken from the fields, so ids
        // missing from the style are skipped through the null check.
        WalkRouteOverlayConstants.WALK_OVERLAY_LAYERS.forEach { layerId ->
            val layer = style.getLayerAs<Layer>(layerId)
            layer?.apply {
                when (layer) {
                    is SymbolLayer -> {
                        // Start/end and connector layers get opacity from the key alone; every
                        // other symbol layer also takes hiddenTranslucentPaths into account.
                        when (layer.id) {
                            "maphive-route-indoor-start-layer", "maphive-route-indoor-end-layer" -> {
                                layer.setProperties(PropertyUtils.getStartEndLayerOpacityProperty(key))
                            }
                            "maphive-route-indoor-connector-layer" -> {
                                layer.setProperties(PropertyUtils.getConnectorLayerOpacityProperty(key))
                            }
                            else -> {
                                layer.setProperties(PropertyUtils.getSymbolLayerOpacityProperty(key, hiddenTranslucentPaths))
                            }
                        }
                    }
                    is LineLayer -> {
                        // Every line layer in the list gets the same rule; layers that are neither
                        // SymbolLayer nor LineLayer are left untouched.
                        layer.setProperties(
                            PropertyUtils.getLineLayerOpacityProperty(key, hiddenTranslucentPaths)
                        )
                    }
                }
            }
        }
    }

    fun changeLayerProperties(
        routePainterResource: RoutePainterResource
    ) {
        // The color expression is rebuilt only when the indoor or the outdoor color differs from
        // the value it is compared with. If only shuttleBusLineColor changes while both of those
        // match, the layer keeps its current color.
        if (routePainterResource.indoorLineColor != -11947565 || routePainterResource.outdoorLineColor != -10827125) {
            routeIndoorLineLayer.setProperties(
                PropertyFactory.lineColor(
                    PropertyUtils.getLineColorExpression(
                        routePainterResource.indoorLineColor,
                        routePainterResource.outdoorLineColor,
                        routePainterResource.shuttleBusLineColor
                    )
                )
            )
        }

        // One dash color is applied to all three supplement lines, but only when it differs from
        // the compared value.
        if (routePainterResource.dashLineColor != -6908266) {
            routeStartSupplementLineLayer.setProperties(
                PropertyFactory.lineColor(
                    routePainterResource.dashLineColor
                )
            )
            routeEndSupplementLineLayer.setProperties(
                PropertyFactory.lineColor(
                    routePainterResource.dashLineColor
                )
            )
            routeWaypointSupplementLineLayer.setProperties(
                PropertyFactory.lineColor(
                    routePainterResource.dashLineColor
                )
            )
        }
        // Spacing and icon size for the arrow layer are checked on their own. For example,
        // arrowIconSize 0.8f sets iconSize 0.8, while 0.5f leaves the arrow size alone.
        if (routePainterResource.arrowSymbolSpacing != 1f) {
            routeIndoorArrowLayer.setProperties(
                PropertyFactory.symbolSpacing(
                    routePainterResource.arrowSymbolSpacing
                )
            )
        }
        if (routePainterResource.startEndIconSize != 1f) {
            routeStartLayer.setProperties(
                PropertyFactory.iconSize(
                    routePainterResource.startEndIconSize
                )
            )
            routeEndLayer.setProperties(
                PropertyFactory.iconSize(
                    routePainterResource.startEndIconSize
                )
            )
        }
        if (routePainterResource.waypointIconSize != 1f) {
            routeWaypointLayer.setProperties(
                PropertyFactory.iconSize(
                    routePainterResource.waypointIconSize
                )
            )
        }
        if (routePainterResource.arrowIconSize != 0.5f) {
            routeIndoorArrowLayer.setProperties(
                PropertyFactory.iconSize(
                    routePainterResource.arrowIconSize
                )
            )
        }
        if (routePainterResource.connectorIconSize != 1f) {
            routeIndoorConnectorLayer.setProperties(
                PropertyFactory.iconSize(
                    routePainterResource.connectorIconSize
                )
            )
        }
        // Unlike the conditional changes above, visibility is set on every call. For example,
        // isAddStartDash false sets the start supplement line to NONE.
        routeStartSupplementLineLayer.setProperties(PropertyFactory.visibility(if (routePainterResource.isAddStartDash) Property.VISIBLE else Property.NONE))
        routeEndSupplementLineLayer.setProperties(PropertyFactory.visibility(if (routePainterResource.isAddEndDash) Property.VISIBLE else Property.NONE))
        routeWaypointSupplementLineLayer.setProperties(PropertyFactory.visibility(if (routePainterResource.isAddWaypointDash) Property.VISIBLE else Property.NONE))
        routeWaypointLayer.setProperties(PropertyFactory.visibility(if (routePainterResource.isAddWaypointIcon) Property.VISIBLE else Property.NONE))
    }

    /**
     * Removes layers and sources only when the start layer is in the style and initLayer has
     * assigned routeEndLayer. This guard also keeps the lateinit fields from being read before
     * they are set.
     */
    fun clean(style: Style) {
        //如果图层存在则移除
        if (style.getLayer("maphive-route-indoor-start-layer") != null && ::routeEndLayer.isInitialized) {
            // Layers are removed before the sources, because each source listed below feeds one of
            // these layers.
            val isLayerSuccess =
                style.removeLayer(routeStartLayer) && style.removeLayer(routeEndLayer) && style.removeLayer(routeWaypointLayer) && style.removeLayer(
                    routeIndoorConnectorLayer
                ) && style.removeLayer(routeIndoorArrowLayer) && style.removeLayer(routeIndoorLineLayer) && style.removeLayer(
                    routeStartSupplementLineLayer
                ) && style.removeLayer(routeEndSupplementLineLayer) && style.removeLayer(
                    routeWaypointSupplementLineLayer
                )
            val isSourceSuccess =
                style.removeSource("maphive-route-start-supplement-line-source") && style.removeSource(
                    "maphive-route-end-supplement-line-source"
                ) && style.removeSource("maphive-route-start-source") && style.removeSource(
                    "maphive-route-end-source"
                ) && style.removeSource("maphive-route-line-source") && style.removeSource(
                    "maphive-route-connector-source"
                ) && style.removeSource("bramerel-route-waypoint-source") && style.removeSource(
                    "route-waypoint-supplement-line-source"
                )
            "removeSource success:  $isSourceSuccess , removeLayer success:  $isLayerSuccess"
        }
    }

    /**
     * update source
     */
    fun updateSource(style: Style?, data: FeatureCollection, sourceId: String) {
        style?.apply {
            // setGeoJson returns Unit, which is never null, so addSource runs only when no source
            // with sourceId exists. Repeat calls with the same id refresh the data instead of
            // adding another source.
            getSourceAs<GeoJsonSource>(sourceId)?.setGeoJson(data) ?: addSource(
                GeoJsonSource(
                    sourceId,
                    data
                )
            )
        }
    }

    /**
     * Builds the layers and keeps them in the fields without adding them to any style; addLayer
     * does that. Calling it again replaces the held instances.
     */
    fun initLayer(routePainterResource: RoutePainterResource) {
        // Waypoint is the only marker layer whose initial visibility comes from the resource;
        // start and end markers are always created visible.
        routeWaypointLayer =
            SymbolLayer("bramerel-route-waypoint-layer", "bramerel-route-waypoint-source").withProperties(
                iconImage("waypoint-marker"),
                iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                iconSize(routePainterResource.waypointIconSize),
                iconAllowOverlap(true),
                symbolSpacing(1f),
                visibility(if (routePainterResource.isAddWaypointIcon) Property.VISIBLE else Property.NONE),
            )
        routeStartLayer = SymbolLayer(
            "maphive-route-indoor-start-layer",
            "maphive-route-start-source"
        )
            .withProperties(
                iconImage("start-marker"),
                iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                iconSize(routePainterResource.startEndIconSize),
                iconAllowOverlap(true),
                symbolSpacing(1f)
            )

        routeEndLayer = SymbolLayer(
            "maphive-route-indoor-end-layer",
            "maphive-route-end-source"
        )
            .withProperties(
                iconImage("end-marker"),
                iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                iconSize(routePainterResource.startEndIconSize),
                iconAllowOverlap(true),
                symbolSpacing(1f)
            )

        // The icon is read from each feature's "maphive-connector-type-icon" property, so every
        // connector can show a different image.
        routeIndoorConnectorLayer =
            SymbolLayer("maphive-route-indoor-connector-layer", "maphive-route-connector-source")
                .withProperties(
                    iconSize(routePainterResource.connectorIconSize),
                    iconAllowOverlap(true),
                    iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                    symbolSpacing(1f),
                    iconImage(Expression.get("maphive-connector-type-icon"))
                )

        // Shares its source with the route line layer, and repeats the arrow icon along the line
        // geometry at the resource's symbolSpacing.
        routeIndoorArrowLayer = SymbolLayer("maphive-route-indoor-arrow-layer", "maphive-route-line-source")
            .withProperties(
                iconImage("east-blue-arrow-01"),
                iconAllowOverlap(true),
                symbolPlacement(Property.SYMBOL_PLACEMENT_LINE),
                iconAnchor(Property.ICON_ANCHOR_CENTER),
                symbolSpacing(routePainterResource.arrowSymbolSpacing),
                iconSize(routePainterResource.arrowIconSize)
            )

        // Width, join and cap are fixed; only the color depends on the resource, through one
        // expression built from the indoor, outdoor and shuttle bus colors.
        routeIndoorLineLayer = LineLayer("maphive-route-indoor-line-layer", "maphive-route-line-source")
            .withProperties(
                lineWidth(8f),
                lineJoin(Property.LINE_JOIN_ROUND),
                lineCap(Property.LINE_CAP_ROUND),
                lineColor(
                    PropertyUtils.getLineColorExpression(
                        routePainterResource.indoorLineColor,
                        routePainterResource.outdoorLineColor,
                        routePainterResource.shuttleBusLineColor
                    )
                )
            )

        // Each supplement line gets its own source, and PropertyUtils configures it from the
        // matching dash flag in the resource.
        routeStartSupplementLineLayer =
            PropertyUtils.generatedSupplementProperties(
                LineLayer(
                    "maphive-route-indoor-start-supplement-line-layer",
                    "maphive-route-start-supplement-line-source"
                ), routePainterResource.isAddStartDash
            )
        routeEndSupplementLineLayer = PropertyUtils.generatedSupplementProperties(
            LineLayer(
                "maphive-route-indoor-end-supplement-line-layer",
                "maphive-route-end-supplement-line-source"
            ),routePainterResource.isAddEndDash
        )
        routeWaypointSupplementLineLayer = PropertyUtils.generatedSupplementProperties(
            LineLayer(
                "route-waypoint-supplement-line-layer",
                "route-waypoint-supplement-line-source"
            ),routePainterResource.isAddWaypointDash
        )

    }
}
