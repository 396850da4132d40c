/*
 * A named endpoint for directions: a Coordinate, optional building, floor, venue and id strings,
 * and a Type saying where the point came from. It can be passed through a Parcel and converted to
 * a RoutePlanningPoint for route planning.
 */
package com.bramerel.dropin.core.beans

import android.os.Parcel
import android.os.Parcelable
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint

data class DirectPoint(
    val name: String,
    val location: Coordinate,
    val buildingId: String? = null,
    val floorId: String? = null,
    val venueId: String? = null,
    val type: Type,
    val id: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        // The Coordinate is written inline at this position, and createFromParcel reads it back
        // with Coordinate.CREATOR at the same point in the sequence.
        location.writeToParcel(dest, flags)
        dest.writeString(buildingId)
        dest.writeString(floorId)
        dest.writeString(venueId)
        // Type is stored by its constant name, for example "POI" rather than "poi", and is read
        // back with valueOf.
        dest.writeString(type.name)
        dest.writeString(id)
    }

    enum class Type(value: String) {
        CurrentLocation("current_location"),
        SelectedLocation("selected_location"),
        ShareLocation("share_location"),
        POI("poi"),
        Building("building"),
        Venue("venue"),
        Event("event")
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<DirectPoint> {

            override fun createFromParcel(source: Parcel): DirectPoint {
                return DirectPoint(
                    source.readString()!!,
                    Coordinate.CREATOR.createFromParcel(source),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    Type.valueOf(source.readString()!!),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<DirectPoint?> {
                return arrayOfNulls(size)
            }

        }

    }

}

/**
 * RoutePlanningPoint takes longitude before latitude. The name, venueId, type and id are not
 * carried over.
 */
fun DirectPoint.toRoutePoint(): RoutePlanningPoint {
    return RoutePlanningPoint(location.lon, location.lat, buildingId, floorId)
}
