/*
 * Holds one incident's fields as strings, including its point and a bounding box given by min and
 * max latitude and longitude.
 */
package app.model

class IncidentInfo(
    val id: String, val incident_id: String, val title: String, val titleWa: String,
    val content: String, val speech: String, val incidentType: String, val incidentDate: String,
    val incidentTime: String, val lat: String, val lng: String, val maxLat: String,
    val maxLng: String, val minLat: String, val minLng: String
)
