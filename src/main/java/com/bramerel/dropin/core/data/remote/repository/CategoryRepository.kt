/*
 * Declares how POI categories are read for a venue, a building or single floors, and how a real
 * category name converts to a display name and back. Most calls are suspending and wrap results in
 * Result, while the display-name and category-info lookups return plain or nullable values.
 */
package com.bramerel.dropin.core.data.remote.repository

import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.core.data.remote.model.CategoryTreeResult
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo

interface CategoryRepository {
    /**
     * Overloaded so callers can pass either the app's own Venue model or the map SDK's VenueInfo.
     */
    suspend fun getPoiCategoriesInVenue(venue: Venue): Result<Set<Pair<String, String>>>
    suspend fun getPoiCategoriesInVenue(venue: VenueInfo): Result<Set<Pair<String, String>>>

    suspend fun getPoiCategoriesInBuilding(buildingId: String): Result<Set<Pair<String, String>>>
    /**
     * Returns categories grouped per floor, pairing each given FloorInfo with its category list.
     */
    suspend fun getPoiCategoriesInBuildingByFloor(
        buildingId: String,
        floors: List<FloorInfo>
    ): Result<List<Pair<FloorInfo, List<String>>>>

    /**
     * The nullable return lets a real name have no display mapping, while getRealCategory always
     * yields a String.
     */
    suspend fun getCategoryDisplayName(realName: String): Pair<String, String>?
    suspend fun getRealCategory(displayName: String, id: String): String

    suspend fun getDisplayNameForPoiScreen(category: String): String
    suspend fun getCategoryInfo(realName: String): CategoryTreeResult?
    fun getRecommendCategories(): List<String>
    suspend fun getNeedToShowCategoryInBuilding(buildingId: String): List<Pair<IconUrls, Pair<String,String>>>
    suspend fun getNeedToShowCategoryInVenue(venue: Venue): List<Pair<IconUrls, Pair<String,String>>>
    fun getFloorSelectorCategories(): List<String>
}
