package app.carpark2.model

import app.map.marker.Marker

/**
 * A car park on the map and in the nearby list, as the car park list answer gives it: its place,
 * vacancy, the marker's title and body labels and the vehicle types it takes ("Y"/"N").
 */
class MarkerInfo(
    val type: String,
    val parkId: String,
    val eParkId: String,
    val carParkName: String,
    val address: String,
    val distance: String,
    val vacancy: String,
    val bgColor: String,
    lat: Double,
    lng: Double,
    markerText: String,
    val titleText: String,
    val language: String,
    val vacancyType: String,
    val vacancyText: String,
    val vacancyTextColor: String,
    val titleBgColor: String,
    val titleColor: String,
    val titleScale: Double,
    val bodyText: String,
    val bodyBgColor: String,
    val bodyTextColor: String,
    val markerImg: String,
    val isProvideVacancy: String,
    val privateCar: String,
    val lgv: String,
    val hgv: String,
    val motorBus: String,
    val coach: String,
    val motorCycle: String,
    val taxi: String,
    val other: String
) : Marker(lat, lng, parkId) {
    var district: String = ""

    init {
        text = markerText
    }

    val name: String get() = carParkName
    val carparkType: String get() = type
    /** Vacancy as a count ("-1" or "" when not given) and as the list's text. */
    val spaceCount: String get() = vacancy
    val altSpaceCount: String get() = vacancyText
    val title: String get() = carParkName
    val subtitle: String get() = address
    val detail: String get() = district
}
