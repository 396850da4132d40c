/*
 * Holds a named place's address and latitude/longitude as read-only values.
 */
package app.model2

class Place(
    index : Int,
    val name : String,
    val address : String,
    val latitude : Double,
    val longitude : Double
)
