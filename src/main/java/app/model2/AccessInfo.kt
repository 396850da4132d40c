/*
 * Holds one sequenced entry as read-only values: its point number, description, direction,
 * distance, a time JSONObject and a type. It also carries single-string flags such as slopes,
 * stairs and crossing, a level, the oh_ strings, remarks and two untyped lists. Callers either
 * pass every value or use the short constructor below, which fills in defaults.
 */
package app.model2

import org.json.JSONObject
import java.util.ArrayList

class AccessInfo (
    val seq : Int,
    pointIndex : String,
    val pointNo : Int,
    val desc : String,
    val direction : String,
    val distance : String,
    val time : JSONObject,
    val type : String,
    val slopes : String,
    val narrow : String,
    val stairs : String,
    val crossing : String,
    val escalator : String,
    val dropkerb : String,
    val obstacles : String,
    val rail : String,
    val noLight : String,
    val warningText : String,
    val level : Int,
    oh_0 : String,
    oh_1 : String,
    oh_2 : String,
    oh_3 : String,
    oh_4 : String,
    oh_5 : String,
    oh_6 : String,
    oh_7 : String,
    l_main : ArrayList<*>,
    val remarkOh : String,
    val remarkLift : String,
    val rids : ArrayList<*>
) {
    /**
     * Short form for entries that have only seq, point number, description, distance, time, type
     * and lMain. All nine flags become "N", the eight oh_ values "NA", the text fields empty and
     * level 0. rids is a new empty list on each call, so instances never share it.
     */
    constructor (
        seq : Int,
        pointNo: Int,
        desc: String,
        distance: String,
        time: JSONObject,
        type: String,
        lMain: ArrayList<*>
    ) : this(
        seq = seq,
        pointIndex = "",
        pointNo = pointNo,
        desc = desc,
        direction = "",
        distance = distance,
        time = time,
        type = type,
        slopes = "N",
        narrow = "N",
        stairs = "N",
        crossing = "N",
        escalator = "N",
        dropkerb = "N",
        obstacles = "N",
        rail = "N",
        noLight = "N",
        warningText = "",
        level = 0,
        oh_0 = "NA",
        oh_1 = "NA",
        oh_2 = "NA",
        oh_3 = "NA",
        oh_4 = "NA",
        oh_5 = "NA",
        oh_6 = "NA",
        oh_7 = "NA",
        l_main = lMain,
        remarkOh = "",
        remarkLift = "",
        rids = ArrayList<Any>()
    )
}
