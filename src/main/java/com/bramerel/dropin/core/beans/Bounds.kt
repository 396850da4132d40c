/*
 * Holds a rectangle as its north, east, south and west edges, and converts it between the remote
 * Bbox model, Mapbox LatLngBounds and the Bramerel LatLngBounds. It can also be passed through an
 * Android Parcel. writeToParcel writes the four edges in north, east, south, west order, and
 * CREATOR feeds them back into the constructor positionally in that same order.
 */
package com.bramerel.dropin.core.beans

import android.os.Parcel
import android.os.Parcelable
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.bramerel.dropin.core.data.remote.model.Bbox
import com.bramerel.dropin.core.utils.LatLngBoundUtils
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds as BramerelLatLngBounds

class Bounds(
    private val northLatitude: Double,
    private val eastLongitude: Double,
    private val southLatitude: Double,
    private val westLongitude: Double,
): Parcelable {

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Bounds>{
            override fun createFromParcel(parcel: Parcel): Bounds {
                // The reads follow the write order in writeToParcel, so reordering either side
                // silently swaps edges.
                return Bounds(parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble(),
                    parcel.readDouble())
            }

            override fun newArray(size: Int): Array<Bounds?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * The Bbox is first converted to Mapbox bounds by LatLngBoundUtils, and the four edges are
         * then copied by name from that result.
         */
        internal fun fromBBox(bbox: Bbox): Bounds {
            return with(LatLngBoundUtils.convertToMapboxLatLngBounds(bbox)) {
                Bounds(northLatitude = latNorth, eastLongitude = lonEast, southLatitude = latSouth, westLongitude = lonWest)
            }
        }

    }

    internal fun toLatLngBounds(): LatLngBounds {
        // Mapbox LatLngBounds.from takes its arguments as latNorth, lonEast, latSouth, lonWest,
        // which matches this class's field order.
        return LatLngBounds.from(northLatitude, eastLongitude, southLatitude, westLongitude)
    }

    internal fun toBramerelLatLngBounds(): BramerelLatLngBounds {
        // Bramerel bounds take the southwest corner first, then the northeast corner.
        return BramerelLatLngBounds(LatLng(southLatitude, westLongitude), LatLng(northLatitude, eastLongitude))
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(northLatitude)
        parcel.writeDouble(eastLongitude)
        parcel.writeDouble(southLatitude)
        parcel.writeDouble(westLongitude)
    }

}
