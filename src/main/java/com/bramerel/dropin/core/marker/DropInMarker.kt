package com.bramerel.dropin.core.marker

import android.content.Context
import android.graphics.Bitmap

/** A marker the drop-in UI puts on the map: where it stands, and how it draws itself. */
interface DropInMarker {
    val lat: Double
    val lon: Double
    /** the icon anchor, as Mapbox names it ("bottom", "center", ...) */
    val anchor: String
    val buildingId: String?
    val floorId: String?

    suspend fun drawMarker(context: Context): Bitmap

    /** the model the marker was made from (a POI id, an Event, ...) */
    fun getRawData(): Any
}
