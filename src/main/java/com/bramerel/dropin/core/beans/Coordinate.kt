/*
 * A latitude and longitude pair that can be passed through a Parcel.
 */
package com.bramerel.dropin.core.beans

import android.os.Parcel
import android.os.Parcelable

data class Coordinate(
    val lat: Double,
    val lon: Double
) : Parcelable {

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Coordinate> {

            override fun createFromParcel(source: Parcel): Coordinate {
                // Reads lat before lon, the same order writeToParcel writes them. DirectPoint also
                // relies on this order when it nests a Coordinate inline.
                return Coordinate(source.readDouble(), source.readDouble())
            }

            override fun newArray(size: Int): Array<Coordinate?> {
                return arrayOfNulls(size)
            }

        }

    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(lat)
        dest.writeDouble(lon)
    }

}
