/*
 * Pairs a location and marker with a URL; the short constructor leaves url empty.
 */
package app.model2

class LocationLink(val location : String, val marker : Char, val url: String) {
    constructor(marker : Char, location : String) : this(location, marker, "")
}
