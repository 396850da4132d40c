/*
 * Callbacks for map taps: building and POI clicks pass an id, map clicks a Coordinate.
 */
package com.bramerel.dropin.core.event

import com.bramerel.dropin.core.beans.Coordinate

/**
 * 地图事件监听
 */
interface MapEventListener {

    fun onBuildingClick(buildingId: String)

    fun onPoiClick(poiId:String)

    fun onMapClick(location: Coordinate)
}
