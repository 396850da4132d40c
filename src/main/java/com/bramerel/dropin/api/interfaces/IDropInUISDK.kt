package com.bramerel.dropin.api.interfaces

import android.content.Context
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.event.BuildingEventListener
import com.bramerel.dropin.core.event.DataCollectionListener
import com.bramerel.dropin.core.event.EventListener
import com.bramerel.dropin.core.event.MapEventListener
import com.bramerel.dropin.core.event.NavigationEventListener
import com.bramerel.dropin.core.event.PoiEventListener
import com.bramerel.dropin.core.event.SearchByCategoryEventListener
import com.bramerel.dropin.core.event.SearchByKeywordEventListener
import com.bramerel.dropin.core.event.ShareLocationEventListener
import com.bramerel.dropin.core.event.SpecialEventListener
import com.bramerel.dropin.core.event.VenueEventListener

/**
 * Every listener setter takes a nullable argument. Config, peek height and the data searcher are
 * reached through this interface, alongside the two init overloads.
 */
interface IDropInUISDK {

    /**
     * init dropin sdk
     * @param context: init context
     * @param appid: dropIn app id
     * @param secret: dropIn app secret
     */
    fun init(context: Context, appid: String, secret: String)

    /**
     * Init dropin sdk without app id and secret
     */
    fun init(context: Context)

    /**
     * set event listener
     * @param eventListener : event callbacks
     */
    fun setEventListener(eventListener: EventListener?)

    /**
     * set map event listener
     * @param mapEventListener : event callbacks
     */
    fun setMapEventListener(mapEventListener: MapEventListener?)

    /**
     * set navigation event listener
     * @param navigationEventListener : event callbacks
     */
    fun setNavigationEventListener(navigationEventListener: NavigationEventListener?)

    /**
     * set poi event listener
     * @param poiEventListener : event callbacks
     */
    fun setPoiEventListener(poiEventListener: PoiEventListener?)

    /**
     * set search by category event listener
     * @param searchByCategoryEventListener : event callbacks
     */
    fun setSearchByCategoryEventListener(searchByCategoryEventListener: SearchByCategoryEventListener?)

    /**
     * set search by key word event listener
     * @param searchByKeywordEventListener : event callbacks
     */
    fun setSearchByKeywordEventListener(searchByKeywordEventListener: SearchByKeywordEventListener?)

    /**
     * set venue event listener
     * @param venueEventListener : event callbacks
     */
    fun setVenueEventListener(venueEventListener: VenueEventListener?)

    /**
     * set building event listener
     * @param buildingEventListener : event callbacks
     */
    fun setBuildingEventListener(buildingEventListener: BuildingEventListener?)

    /**
     * set data collection listener
     * @param dataCollectionListener : event callbacks
     */
    fun setDataCollectionListener(dataCollectionListener: DataCollectionListener?)

    /**
     * set special event listener
     * @param specialEventListener : event callbacks
     */
    fun setSpecialEventListener(specialEventListener: SpecialEventListener?)

    /**
     * set shareLocation callback
     * @param shareLocationEventListener : event callbacks
     */
    fun setShareLocationEventListener(shareLocationEventListener: ShareLocationEventListener?)

    /**
     * set the peek height of the bottom sheet
     * @param height : height of bottom sheet peek
     */
    fun setBottomSheetPeekHeight(height: Int)

    /**
     * Every DIConfig field has a default, so DIConfig() is a complete config. Override only the
     * switches or lists that should differ.
     */
    fun setConfig(config: DIConfig)

    /**
     * Venue and POI lookups go through the returned IDataSearcher, not through this interface.
     */
    fun getDataSearcher(): IDataSearcher
}
