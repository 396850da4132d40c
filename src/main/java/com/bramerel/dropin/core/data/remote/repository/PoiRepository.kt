/*
 * Declares paged POI queries scoped by map bounds, venue or building, each narrowed by an optional
 * category and keyword, plus lookups by id and a list of recommended ids. The WithTotalCount
 * variants return the page together with an Int count as a Pair, while the WithDistance variants
 * take a center point instead. Only the id lookups wrap their outcome in Result.
 */
package com.bramerel.dropin.core.data.remote.repository

import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds

interface PoiRepository {

    /**
     * Category and keyword default to empty strings but also accept null; offset and page together
     * select which slice is returned.
     */
    suspend fun getPoisInBoundWithTotalCount(
        category: String? = "",
        keyword: String? = "",
        latLngBounds: LatLngBounds,
        offset: Int,
        page: Int
    ): Pair<List<Poi>, Int>

    suspend fun getPoisInVenueWithDistance(
        category: String? = "",
        keyword: String? = "",
        venueId: String,
        center: LatLng,
        offset: Int,
        page: Int
    ): List<Poi>

    suspend fun getRichPoiInVenueWithTotalCount(
        category: String? = "",
        keyword: String? = "",
        venueId: String,
        offset: Int,
        page: Int
    ): Pair<List<Poi>, Int>

    suspend fun getAllPoisInBuildingsWithDistance(
        category: String? = "",
        keyword: String? = "",
        buildingId: String,
        center: LatLng,
        offset: Int,
        page: Int
    ): List<Poi>

    suspend fun getRichPoiInBuildingWithTotalCount(
        category: String? = "",
        keyword: String? = "",
        buildingId: String,
        offset: Int,
        page: Int
    ): Pair<List<Poi>, Int>

    suspend fun getRichPoiById(id: String): Result<Poi>

    suspend fun getRichPoiByIds(vararg ids: String): Result<List<Poi>>

    /**
     * Unlike every other member this is not a suspend function, so callers can use it outside a
     * coroutine.
     */
    fun getRecommendPoiIds(): List<String>
}
