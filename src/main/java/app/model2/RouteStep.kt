/*
 * Holds one numbered step's point number, description, distance text, and a warning text with its
 * icon JSONArray.
 */
package app.model2

import org.json.JSONArray

class RouteStep(
    val stepNo : Int,
    pointIndex : String,
    val pointNo : Int,
    val desc : String,
    val distance : String,
    type : String,
    val warningText : String,
    val warningIcon : JSONArray
)
