package com.bramerel.map.mapxusmap

import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import java.util.Locale

/** Shows the map's labels in a language: name_<language> where present, else the plain name. */
class MapLocalization(private val mapboxMap: MapboxMap) {
    /** A null language takes the device's. */
    fun localize(language: String?) {
        val lang = language ?: Locale.getDefault().language
        mapboxMap.style?.layers?.filterIsInstance<SymbolLayer>()?.filter {
            it.textField.expression?.toString()?.contains("\"name") == true
        }?.forEach {
            it.setProperties(
                PropertyFactory.textField(
                    Expression.coalesce(Expression.get("name_$lang"), Expression.get("name"))
                )
            )
        }
    }
}
