/*
 * A map marker built from an id, coordinates and num, with false as Marker's last argument.
 */
package place.model

import app.map.marker.Marker

class PlaceItem(latitude: Double, longitude: Double, id: String, name: String, num: String):Marker(id, latitude, longitude, num, false)
