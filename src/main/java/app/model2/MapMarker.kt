/*
 * Describes one indexed, labelled marker. Omitted coordinates default to 0.0, both colours to
 * "FFFFFF" and the text fields to empty. remarkData gets a new empty JSONArray per instance.
 */
package app.model2

import org.json.JSONArray

class MapMarker(
    val index : Int,
    val type : String,
    val label : Char,
    val name : String,
    val latitude : Double = 0.0,
    val longitude : Double = 0.0,
    val stopId : String = "",
    val topColor : String = "FFFFFF",
    val bottomColor : String = "FFFFFF",
    val eta : String = "",
    val remarkData : JSONArray = JSONArray()
)
