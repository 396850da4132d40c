/*
 * Converts remote models (events, buildings, POIs, venues, shared locations, location info) into
 * the SDK's beans, direct points, map markers, annotations and route planning points. Each
 * function is a standalone mapping with no shared state. Localized names and addresses come from
 * the models' locale getters, and missing values mostly become empty strings. The route-planning
 * conversions go both ways: LocationInfo becomes a RoutePlanningPoint, and a RoutePlanningPoint
 * becomes a map LatLng.
 */
package com.bramerel.dropin.core.utils

import com.bramerel.dropin.api.constant.getFullEventPhotoUrl
import com.bramerel.dropin.api.constant.getFullPoiPhotoUrl
import com.bramerel.dropin.api.constant.getIconUrls
import com.bramerel.dropin.api.constant.getMarkerUrls
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.beans.Bounds
import com.bramerel.dropin.core.beans.BuildingInfo
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.DirectPoint.Type
import com.bramerel.dropin.core.beans.EventInfo
import com.bramerel.dropin.core.beans.LocationInfo
import com.bramerel.dropin.core.beans.PoiInfo
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.beans.VenueInfo
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.marker.EventMarker
import com.bramerel.dropin.core.marker.PoiMarker
import com.bramerel.dropin.core.ui.util.getDisplayString
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint

internal fun Event.toEventInfo(): EventInfo {
    return EventInfo(
        eventId = id,
        venueId = venueId,
        eventName = this.getNameWithLocale()
    )
}

internal fun Event.toDirectPoint(locationId: String?): DirectPoint {
    // A given locationId selects the matching location, and an unknown id falls back to the first
    // one. With no locations at all, first() throws NoSuchElementException.
    val location = if (locationId != null) {
        locations.find { it.id == locationId } ?: locations.first()
    } else locations.first()

    return DirectPoint(
        name = getNameWithLocale(),
        location = Coordinate(location.lat, location.lon),
        buildingId = location.buildingId,
        floorId = location.levelId,
        venueId = venueId,
        type = Type.Event,
        id = this.id
    )
}

internal fun Building.toDirectPoint(): DirectPoint {
    val point = getNameWithLocale()
    // A building is placed at its label center rather than at any bbox center, and it opens on its
    // default display floor.
    val coordinate = Coordinate(labelCenter.lat, labelCenter.lon)

    // A null localized name becomes an empty string, so DirectPoint always gets a non-null name.
    return DirectPoint(
        name = point ?: "",
        location = coordinate,
        buildingId = buildingId,
        floorId = defaultDisplayFloorId,
        venueId = venueId,
        type = Type.Building,
        id = buildingId
    )
}

internal fun Poi.toDirectPoint(): DirectPoint {
    return DirectPoint(
        name = this.nameWithLocale,
        location = Coordinate(
            lat = this.location.lat,
            lon = this.location.lon
        ),
        buildingId = this.buildingId,
        floorId = this.floorId,
        venueId = this.venueId,
        type = Type.POI,
        id = poiId
    )
}

/**
 * A shared location always gets the fixed name "Pinned Location" and no id, unlike the other
 * direct points.
 */
internal fun ShareLocationInfo.toDirectPoint(): DirectPoint {
    return DirectPoint(
        name = "Pinned Location",
        location = Coordinate(lat, lon),
        buildingId = buildingId,
        floorId = floorId,
        venueId = venueId,
        type = Type.ShareLocation
    )
}

internal fun Venue.toDirectPoint(): DirectPoint {
    val point = this.getNameWithLocale()
    val coordinate = Coordinate(labelCenter.lat, labelCenter.lon)
    // A venue point carries no building or floor, and the venue id fills both venueId and id.
    return DirectPoint(
        name = point ?: "",
        location = coordinate,
        venueId = id,
        type = Type.Venue,
        id = id
    )
}

/**
 * The marker icon is built from the POI's default category and the material path, while
 * customizedIcon holds the POI's own icon as a full photo URL.
 */
internal fun Poi.toMarkers(materialPath: String): PoiMarker {
    return PoiMarker(
        poiId = poiId,
        lat = location.lat,
        lon = location.lon,
        icon = getMarkerUrls(this.defaultCategory, materialPath),
        floorId = floorId,
        buildingId = buildingId,
        customizedIcon = this.icon.getFullPoiPhotoUrl()
    )
}

/**
 * Unlike toMarkers, which uses getMarkerUrls, the annotation's marker URL comes from getIconUrls
 * for the same category and path.
 */
internal fun Poi.toPermanentPointAnnotation(materialPath: String): IMapController.PointAnnotation {
    return IMapController.PointAnnotation(
        latLng = LatLng(location.lat, location.lon),
        floorId = floorId,
        id = poiId,
        markerUrl = getIconUrls(this.defaultCategory, materialPath)
    )
}

internal fun Event.toMarkers(): List<EventMarker> {
    // A null or empty location list yields no markers; otherwise there is one marker per location,
    // all sharing this event.
    if (locations.isNullOrEmpty()) return emptyList()
    return locations.map {
        EventMarker(
            eventId = id,
            locationId = it.id,
            lat = it.lat,
            lon = it.lon,
            floorId = it.levelId,
            iconUrl = this.icons.first().smallPhoto.getFullEventPhotoUrl() ?: "",
            buildingId = it.buildingId,
            ordinal = it.ordinal?.toIntOrNull(),
            event = this
        )
    }
}

/**
 * Longitude is passed before latitude, and the floor id is null when floorInfo is absent.
 */
internal fun LocationInfo.indoorToRoutePoint() = RoutePlanningPoint(
    longitude,
    latitude,
    building,
    floorInfo?.id
)

internal fun Venue.Building.toBuildingInfo(): BuildingInfo {
    return BuildingInfo(
            id,
            venueId,
            getNameWithLocale() ?: "",
            getAddressWithLocale()?.getDisplayString() ?: ""
    )
}

/**
 * Bounds are derived from the venue bbox, and each building is mapped through toBuildingInfo, so
 * the list keeps the venue's building order.
 */
internal fun Venue.toBramerelUIVenueInfo(): VenueInfo {
    return VenueInfo(
        nameWithLocale = getNameWithLocale(),
        id = id,
        address = getAddressWithLocale()?.getDisplayString() ?: "",
        bounds = Bounds.fromBBox(bbox),
        buildings = buildings.map {
            it.toBuildingInfo()
        }
    )
}

/**
 * Builds the Bramerel LatLng from the point's lat and lon.
 */
internal fun RoutePlanningPoint.toLatLon(): com.bramerel.map.mapxusmap.api.map.model.LatLng {
    return com.bramerel.map.mapxusmap.api.map.model.LatLng(lat.toDouble(), lon.toDouble())
}

/**
 * Arguments are positional up to floorId and must match PoiInfo's parameter order; coordinate is
 * named.
 */
internal fun Poi.toPoiInfo(): PoiInfo {
    return PoiInfo(
        poiId,
        nameWithLocale,
        buildingId,
        venueId,
        floor,
        floorId,
        coordinate = Coordinate(location.lat, location.lon)
    )
}
