package com.bramerel.dropin.api.interfaces

import com.bramerel.dropin.core.beans.Bounds
import com.bramerel.dropin.core.beans.PoiInfo
import com.bramerel.dropin.core.beans.VenueInfo

/**
 * Each search comes in two forms that take the same inputs. One takes a nullable callback and
 * returns a Cancelable, and the other is a suspend function returning the result directly. Either
 * form may deliver null.
 */
interface IDataSearcher {

    /**
     * Search poi by name and bounds.
     *
     * @param bounds : specific region for search, see [Bounds]
     * @param name : name for search poi
     * @param onResult : receives the search result
     */
    fun searchPoiByBounds(
        bounds: Bounds,
        name: String,
        onResult: ((resultPoi: PoiInfo?) -> Unit)?
    ): Cancelable

    /**
     * Search poi by name and bounds.
     *
     * @param bounds : specific region for search, see [Bounds]
     * @param name : name for search poi
     * @return search result
     */
    suspend fun searchPoiByBounds(bounds: Bounds, name: String): PoiInfo?

    fun searchVenueByIds(ids: Array<String>, onResult: ((resultPoi: List<VenueInfo?>?) -> Unit)?): Cancelable

    /**
     * Both the list and its entries may be null.
     */
    suspend fun searchVenueByIds(ids: Array<String>): List<VenueInfo?>?

    /**
     * Search venue by venue's name
     * @param name : name of venue to search
     * @param onResult : receives the search result
     */
    fun searchVenueByName(
        name: String,
        onResult: ((resultVenue: List<VenueInfo>?) -> Unit)?
    ): Cancelable

    /**
     * Search venue by venue's name
     * @param name : name of venue to search
     * @return search result
     */
    suspend fun searchVenueByName(name: String): List<VenueInfo>?

    /**
     * Search venue near by
     * @param lat : latitude
     * @param lon : longitude
     * @param distance : distance
     * @param onResult : receives the search result
     */
    fun searchVenueNearBy(
        lat: Double,
        lon: Double,
        distance: Double,
        onResult: ((resultVenue: List<VenueInfo>?) -> Unit)?
    ): Cancelable

    /**
     * Search venue near by
     * @param lat : latitude
     * @param lon : longitude
     * @param distance : distance
     * @return search result
     */
    suspend fun searchVenueNearBy(
        lat: Double,
        lon: Double,
        distance: Double
    ): List<VenueInfo>?
}
