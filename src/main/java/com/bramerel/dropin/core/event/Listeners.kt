package com.bramerel.dropin.core.event

import com.bramerel.dropin.core.beans.BuildingInfo
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.EventInfo
import com.bramerel.dropin.core.beans.PoiInfo
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.beans.VenueInfo

/**
 * The host's callbacks for each screen of the drop-in UI; set through IDropInUISDK. onDirect asks
 * the host for directions to the point in the venue; onShare and onShareLocation hand over a link.
 */
interface VenueEventListener {
    fun onDirect(directPoint: DirectPoint, venueId: String)
    fun onBuildingClick(buildingId: String)
    fun onShopClick(poiId: String)
    fun onSearchByCategory(venueId: String, category: Pair<String, String>)
    fun onSearchByKeyword(venueId: String)
    fun onClose(venueInfo: VenueInfo?)
    fun onShare(venueInfo: VenueInfo, link: String)
    fun onShareLocation(shareLocationInfo: ShareLocationInfo, link: String)
}

interface BuildingEventListener {
    fun onDirect(directPoint: DirectPoint, venueId: String)
    fun onShopClick(poiId: String)
    fun onSearchByCategory(buildingId: String, category: Pair<String, String>)
    fun onSearchByKeyword(venueId: String)
    fun onClose(buildingInfo: BuildingInfo?)
    fun onShare(buildingInfo: BuildingInfo, link: String)
    fun onShareLocation(shareLocationInfo: ShareLocationInfo, link: String)
}

interface PoiEventListener {
    fun onDirect(directPoint: DirectPoint, venueId: String)
    fun onEventClick(eventId: String)
    fun onClose(poiInfo: PoiInfo?)
    fun onShare(poiInfo: PoiInfo, link: String)
    fun onShareLocation(shareLocationInfo: ShareLocationInfo, link: String)
}

interface EventListener {
    fun onDirect(directPoint: DirectPoint, venueId: String)
    fun onShopClick(poiId: String)
    fun onEventClick(eventId: String, locationId: String? = null)
    fun onClose(eventInfo: EventInfo?)
    fun onShare(eventInfo: EventInfo, link: String)
    fun onShareLocation(shareLocationInfo: ShareLocationInfo, link: String)
}

interface NavigationEventListener {
    fun onNavigationStart()
    fun onNavigationEnd()
    fun onClose(info: Any?)
}

interface ShareLocationEventListener {
    fun onDirect(directPoint: DirectPoint, venueId: String)
    fun onClose(venueId: String?)
}

/** Receives the analytics events of the drop-in UI. */
interface DataCollectionListener {
    fun onTrigger(bean: DataCollectionBean)
}
