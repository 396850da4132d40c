/*
 * Routes user actions from the venue, building, POI, event, map, navigation, search and share
 * screens to whichever host listeners are set, and reports analytics beans to
 * dataCollectionListener. Each listener is nullable, and a call on an unset one does nothing. Two
 * source helpers hold shared state: click dispatchers record where a POI or keyword search was
 * opened from, and dispatchPoiDataCollection and the keyword close and result-click dispatchers
 * later read that record. To attribute a report correctly, the matching click dispatcher must run
 * before the report.
 */
package com.bramerel.dropin.core.event

import com.bramerel.dropin.core.beans.BuildingInfo
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.EventInfo
import com.bramerel.dropin.core.beans.PoiInfo
import com.bramerel.dropin.core.beans.SearchResult
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.beans.VenueInfo
import com.bramerel.dropin.core.beans.toBuildingInfo
import com.bramerel.dropin.core.collection.PoiSourceHelper
import com.bramerel.dropin.core.collection.SearchSourceHelper
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.error.BramerelError
import com.bramerel.dropin.core.ui.component.ShareType
import com.bramerel.dropin.core.utils.ShareLinkFactory
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.toDirectPoint

import kotlin.LazyThreadSafetyMode

class EventDispatcher {
    /**
     * Listener fields are public and mutable, so the host can swap them at any time; setting one
     * to null stops delivery to it without affecting the others.
     */
    var eventListener: EventListener? = null
    var venueEventListener: VenueEventListener? = null
    var buildingEventListener: BuildingEventListener? = null
    var poiEventListener: PoiEventListener? = null
    var mapEventListener: MapEventListener? = null
    var navigationEventListener: NavigationEventListener? = null
    var searchByCategoryEventListener: SearchByCategoryEventListener? = null
    var searchByKeywordEventListener: SearchByKeywordEventListener? = null
    var shareLocationEventListener: ShareLocationEventListener? = null
    var specialEventListener: SpecialEventListener? = null
    /**
     * Receives every analytics bean built here; if it is null, no analytics are sent, but the
     * source helpers are still updated by the click dispatchers.
     */
    var dataCollectionListener: DataCollectionListener? = null
    /**
     * Gate for entrance reporting: non-null means an entrance has already been reported.
     */
    private var initEntrance: DataCollectionBean.Entrance? = null

    /**
     * The synchronized lazy builds a single helper even if it is first touched from several
     * threads, so every dispatcher shares one recorded POI source.
     */
    private val poiSourceHelper by lazy (LazyThreadSafetyMode.SYNCHRONIZED) { PoiSourceHelper() }
    private val searchSourceHelper by lazy (LazyThreadSafetyMode.SYNCHRONIZED) { SearchSourceHelper() }
    /**
     * Created without locking on first use; it is needed only to build share links.
     */
    private val shareLinkFactory by lazy (LazyThreadSafetyMode.NONE) { ShareLinkFactory() }

    // Only the first entrance is reported until setInitEntranceNull() resets it
    fun dispatchEntranceEvent(entrance: DataCollectionBean.Entrance) {
        if (initEntrance != null) return
        // Stored before the listener call, so a second entrance dispatched from inside onTrigger
        // is ignored.
        initEntrance = entrance
        dataCollectionListener?.onTrigger(entrance)
    }

    /**
     * Clearing the gate lets the next dispatchEntranceEvent be reported again.
     */
    fun setInitEntranceNull() {
        initEntrance = null
    }

    /**
     * With isFromWeb, reports the fixed label "app_uptake", but only if some source has been
     * recorded. Otherwise it reports the recorded source itself. For example, after
     * dispatchMapOnPoiClick the non-web path reports the map source. With no recorded source,
     * nothing is sent on either path.
     */
    fun dispatchPoiDataCollection(poi: Poi, isFromWeb: Boolean) {
        if (isFromWeb) {
            if (poiSourceHelper.getSource() != null) {
                dataCollectionListener?.onTrigger(
                    DataCollectionBean.POI.newInstance(
                        poi.venueId,
                        "app_uptake",
                        poi.poiId
                    )
                )
            }
        } else {
            poiSourceHelper.getSource()?.let {
                dataCollectionListener?.onTrigger(
                    DataCollectionBean.POI.newInstance(
                        poi.venueId,
                        it,
                        poi.poiId
                    )
                )
            }
        }
    }

    fun dispatchSearchByKeywordOnClose(currentText: String, boundsVenueId: String) {
        // The listener is told about the close even when no search source is known; the analytics
        // report below needs a recorded source.
        searchByKeywordEventListener?.onClose(null)
        // The same report as a result click, but with the flag true instead of false.
        searchSourceHelper.getSource()?.let {
            dataCollectionListener?.onTrigger(
                DataCollectionBean.SearchByKeyword.newInstance(
                    boundsVenueId,
                    it,
                    currentText,
                    true
                )
            )
        }
    }

    fun dispatchSearchByKeywordOnResultClick(
        searchResult: SearchResult,
        currentText: String,
        boundsVenueId: String
    ) {
        searchByKeywordEventListener?.onResultClick(searchResult)
        // Only results that carry a poiId mark the POI source as search, so a later
        // dispatchPoiDataCollection attributes that POI to search. Results without a poiId leave
        // the earlier source unchanged.
        if (searchResult.poiId != null) {
            poiSourceHelper.setFromSearch()
        }
        searchSourceHelper.getSource()?.let {
            dataCollectionListener?.onTrigger(
                DataCollectionBean.SearchByKeyword.newInstance(
                    boundsVenueId,
                    it,
                    currentText,
                    false
                )
            )
        }
    }

    fun dispatchVenueOnDirect(venue: Venue) {
        // The venue is turned into a navigation target, and its id is passed alongside.
        venueEventListener?.onDirect(
            venue.toDirectPoint(),
            venue.id
        )
    }

    fun dispatchVenueOnBuildingClick(buildingId: String) {
        venueEventListener?.onBuildingClick(buildingId)
    }

    fun dispatchVenueOnPoiClick(poi: Poi) {
        venueEventListener?.onShopClick(poi.poiId)
        // Records the recommendation source for the POI detail's later data-collection report.
        poiSourceHelper.setFromRecommendation()
    }

    fun dispatchVenueOnSearchByCategory(venueId: String, category: Pair<String, String>) {
        venueEventListener?.onSearchByCategory(venueId, category)
    }

    fun dispatchVenueOnSearchByKeyword(venueId: String) {
        venueEventListener?.onSearchByKeyword(venueId)
        // Makes the keyword-search close and result-click reports carry the venue as their source.
        searchSourceHelper.setFromVenue()
    }

    fun dispatchVenueOnClose() {
        venueEventListener?.onClose(null)
    }

    fun dispatchPoiOnDirect(poi: Poi) {
        // The direction-click analytics are sent before the listener runs, tagged with the POI
        // page, the POI id and its locale-specific name.
        dataCollectionListener?.onTrigger(
            DataCollectionBean.BtnDirectionClick.newInstance(
                DataCollectionBean.BtnDirectionClick.ClickPage.POI,
                poi.poiId,
                poi.getNameWithLocale(),
                poi.venueId
            )
        )
        poiEventListener?.onDirect(
            poi.toDirectPoint(),
            poi.venueId
        )
    }

    fun dispatchPoiOnEventClick(event: Event) {
        poiEventListener?.onEventClick(event.id)
        // From.POI separates event clicks made on a POI page from those made on the event bar or a
        // map marker.
        dataCollectionListener?.onTrigger(
            DataCollectionBean.EventClick.newInstance(
                event.venueId,
                event.id,
                DataCollectionBean.EventClick.From.POI
            )
        )
    }

    fun dispatchPoiOnClose(poiInfo: PoiInfo?) {
        poiEventListener?.onClose(poiInfo)
    }

    /**
     * The expression bodies return Unit?, which is null when the listener is unset.
     */
    fun dispatchMapOnClick(coordinate: Coordinate): Unit? =
        mapEventListener?.onMapClick(coordinate)

    fun dispatchMapOnBuildingClick(buildingId: String): Unit? =
        mapEventListener?.onBuildingClick(buildingId)

    fun dispatchMapOnPoiClick(poiId: String) {
        mapEventListener?.onPoiClick(poiId)
        // Records the map as the POI source.
        poiSourceHelper.setFromMap()
    }

    fun dispatchBuildingOnPoiClick(poi: Poi) {
        buildingEventListener?.onShopClick(poi.poiId)
        // Uses the same recommendation source as a venue POI click, so the two cannot be told
        // apart in later reports.
        poiSourceHelper.setFromRecommendation()
    }

    fun dispatchBuildingOnSearchByCategory(buildingId: String, category: Pair<String, String>) {
        buildingEventListener?.onSearchByCategory(buildingId, category)
    }

    fun dispatchBuildingOnSearchByKeyword(venueId: String) {
        buildingEventListener?.onSearchByKeyword(venueId)
        // Makes later keyword-search reports carry the building as their source.
        searchSourceHelper.setFromBuilding()
    }

    fun dispatchBuildingOnDirect(building: Building) {
        // The same direction-click report as for a POI, but tagged with the building page and the
        // building's id.
        dataCollectionListener?.onTrigger(
            DataCollectionBean.BtnDirectionClick.newInstance(
                DataCollectionBean.BtnDirectionClick.ClickPage.BUILDING,
                building.buildingId,
                building.getNameWithLocale(),
                building.venueId
            )
        )
        buildingEventListener?.onDirect(
            building.toDirectPoint(),
            building.venueId
        )
    }

    fun dispatchBuildingOnClose(indoorBuildingInfo: Building?) {
        // A null building is passed on as null; otherwise it is converted to BuildingInfo first.
        buildingEventListener?.onClose(indoorBuildingInfo?.toBuildingInfo())
    }

    fun dispatchEventOnDirect(event: Event, locationId: String?) {
        // locationId, which may be null, is handed to the direct-point conversion to choose the
        // event's target.
        eventListener?.onDirect(
            event.toDirectPoint(locationId),
            event.venueId
        )
    }

    fun dispatchEventOnPoiClick(poiId: String) {
        eventListener?.onShopClick(poiId)
        // Records the event as the POI source.
        poiSourceHelper.setFromEvent()
    }

    fun dispatchOnEventClick(event: Event) {
        eventListener?.onEventClick(event.id)
        // From.EVENT_BAR marks clicks from the event bar.
        dataCollectionListener?.onTrigger(
            DataCollectionBean.EventClick.newInstance(
                event.venueId,
                event.id,
                DataCollectionBean.EventClick.From.EVENT_BAR
            )
        )
    }

    fun dispatchOnEventFromMapClick(event: Event, locationId: String) {
        // Unlike the event-bar click, this passes the marker's locationId to the listener and tags
        // the analytics From.MARKER.
        eventListener?.onEventClick(event.id, locationId)
        dataCollectionListener?.onTrigger(
            DataCollectionBean.EventClick.newInstance(
                event.venueId,
                event.id,
                DataCollectionBean.EventClick.From.MARKER
            )
        )
    }

    fun dispatchEventOnClose() {
        eventListener?.onClose(null)
    }

    fun dispatchNavigationEnd(): Unit? =
        navigationEventListener?.onNavigationEnd()

    fun dispatchNavigationStart(): Unit? =
        navigationEventListener?.onNavigationStart()

    /**
     * The navigation bean goes only to analytics and is forwarded unchanged; the navigation
     * listener is not called.
     */
    fun dispatchNavigationFinish(navigation: DataCollectionBean.Navigation): Unit? =
        dataCollectionListener?.onTrigger(navigation)

    fun dispatchNavigationOnClose(): Unit? =
        navigationEventListener?.onClose(null)

    fun dispatchSearchByCategoryDataCollection(
        venueId: String,
        buildingId: String?,
        category: String
    ) {
        // Analytics only; no listener is notified here. A null buildingId means the search was
        // scoped to the venue.
        dataCollectionListener?.onTrigger(
            DataCollectionBean.SearchByCategory.newInstance(
                venueId, category, buildingId
            )
        )
    }

    fun dispatchSearchByCategoryOnClose(): Unit? =
        searchByCategoryEventListener?.onClose(null)

    fun dispatchSearchByCategoryOnResultClick(searchResult: SearchResult) {
        searchByCategoryEventListener?.onResultClick(searchResult)
        // Records category search as the POI source.
        poiSourceHelper.setFromCategory()
    }

    fun dispatchShareLocationOnDirection(shareLocationInfo: ShareLocationInfo) {
        shareLocationEventListener?.onDirect(
            shareLocationInfo.toDirectPoint(),
            shareLocationInfo.venueId ?: ""
        )
    }

    fun dispatchShareLocationOnClose(venueId: String?) {
        shareLocationEventListener?.onClose(venueId)
    }

    /**
     * Errors are passed through unchanged to the special-event listener.
     */
    fun dispatchSpecialEvent(error: BramerelError): Unit? =
        specialEventListener?.onSpecialEvent(error)

    fun dispatchVenueOnShare(venueInfo: VenueInfo) {
        // The share link is built from the type label and id. Because of the safe call, the link
        // is built only when the listener is set. The analytics bean repeats the same label and id
        // along with the venue and share type.
        venueEventListener?.onShare(venueInfo, shareLinkFactory.buildShareLink("venue", venueInfo.venueId))
        dataCollectionListener?.onTrigger(
            DataCollectionBean.Share.newInstance(venueInfo.venueId, ShareType.Venue, "venue", venueInfo.venueId)
        )
    }

    fun dispatchBuildingOnShare(buildingInfo: BuildingInfo) {
        buildingEventListener?.onShare(buildingInfo, shareLinkFactory.buildShareLink("building", buildingInfo.buildingId))
        dataCollectionListener?.onTrigger(
            DataCollectionBean.Share.newInstance(buildingInfo.venueId, ShareType.Building, "building", buildingInfo.buildingId)
        )
    }

    fun dispatchBuildingOnShare(shareLocationInfo: ShareLocationInfo) {
        // Location shares build the link from the whole ShareLocationInfo. Analytics uses the
        // label "current location" with a null id, and the ShareType of the page the share started
        // from.
        buildingEventListener?.onShareLocation(shareLocationInfo, shareLinkFactory.buildShareLink(shareLocationInfo))
        dataCollectionListener?.onTrigger(
            DataCollectionBean.Share.newInstance(shareLocationInfo.venueId, ShareType.Building, "current location", null)
        )
    }

    fun dispatchEventOnShare(eventInfo: EventInfo) {
        eventListener?.onShare(eventInfo, shareLinkFactory.buildShareLink("event", eventInfo.eventId))
        dataCollectionListener?.onTrigger(
            DataCollectionBean.Share.newInstance(eventInfo.venueId, ShareType.Event, "event", eventInfo.eventId)
        )
    }

    fun dispatchEventOnShare(shareLocationInfo: ShareLocationInfo) {
        // The same location-share flow as on the building page, but reported with ShareType.Event.
        eventListener?.onShareLocation(shareLocationInfo,
            shareLinkFactory.buildShareLink(
                shareLocationInfo
            )
        )
        dataCollectionListener?.onTrigger(
            DataCollectionBean.Share.newInstance(shareLocationInfo.venueId, ShareType.Event, "current location", null)
        )
    }

    fun dispatchPoiOnShare(poiInfo: PoiInfo) {
        // Follows the venue share pattern with the "poi" label and the POI id.
        poiEventListener?.onShare(poiInfo, shareLinkFactory.buildShareLink("poi", poiInfo.poiId))
        dataCollectionListener?.onTrigger(
            DataCollectionBean.Share.newInstance(poiInfo.venueId, ShareType.POI, "poi", poiInfo.poiId)
        )
    }

    fun dispatchPoiOnShare(shareLocationInfo: ShareLocationInfo) {
        // Location share from a POI page, reported with ShareType.POI.
        poiEventListener?.onShareLocation(shareLocationInfo, shareLinkFactory.buildShareLink(shareLocationInfo))
        dataCollectionListener?.onTrigger(
            DataCollectionBean.Share.newInstance(shareLocationInfo.venueId, ShareType.POI, "current location", null)
        )
    }

    fun dispatchVenueOnShare(shareLocationInfo: ShareLocationInfo) {
        // Location share from a venue page, reported with ShareType.Venue.
        venueEventListener?.onShareLocation(shareLocationInfo, shareLinkFactory.buildShareLink(shareLocationInfo))
        dataCollectionListener?.onTrigger(
            DataCollectionBean.Share.newInstance(shareLocationInfo.venueId, ShareType.Venue, "current location", null)
        )
    }
}
