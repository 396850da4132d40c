package com.bramerel.map.mapxusmap.api.map.model

import com.mapbox.mapboxsdk.style.expressions.Expression

/** How the selected building's border is drawn; null keeps the style's own value. */
data class BuildingBorderStyle(
    val fillOpacity: Expression? = null,
)
