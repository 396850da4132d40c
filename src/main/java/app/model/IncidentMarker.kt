/*
 * A Marker whose id is incidentID, which also keeps the incident's type and description.
 */
package app.model

import app.map.marker.Marker

class IncidentMarker(latitude: Double, longitude: Double, val incidentID: String, val type: String, val desc: String) : Marker(latitude, longitude, incidentID)
