/*
 * Holds one alert's id, content, preview and speech text plus a mutable enabled flag; the other
 * constructor arguments are not kept as properties.
 */
package app.model2

class AlertInfo(
    val infoID: String,
    val content: String,
    val preview: String,
    val speech: String,
    var enabled: Boolean,
    unusedDouble1: Double,
    unusedDouble2: Double,
    unusedDouble3: Double,
    unusedDouble4: Double,
    unusedDouble5: Double,
    unusedDouble6: Double,
    unusedFlag: Boolean,
    unusedInt: Int
)
