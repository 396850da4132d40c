/*
 * Holds one sequenced entry as read-only values: a sign character, name, number and distance text.
 * It also has integer time and tb, a description, tolls, vehicle and permit strings, and the
 * cht-prefixed name, tolls and id.
 */
package app.model2

class ExitInfo(
    val seq : Int,
    val sign : Char,
    val name : String,
    val num : String,
    exit : String,
    val sDist : String,
    timeText : String,
    val time : Int,
    val desc : String,
    tbText : String,
    val tb : Int,
    val tolls : String,
    val ped : String,
    val permit : String,
    val vehicleR : String,
    val vehicleP : String,
    val turnR : String,
    val ss : String,
    smp : String,
    jtl : String,
    tl : String,
    rid : String,
    val pnr : String,
    val chtName : String,
    val chtTolls : String,
    val chtId : String,
    val tunnelEta : String
)
