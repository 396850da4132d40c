/*
 * Fetches buildings and public-holiday flags from two remote APIs and keeps each in its own
 * 20-entry LRU cache for the life of the instance. checkBuildingRegionPHState calls
 * getBuildingDetailById to get the building's region, so a holiday check on an uncached building
 * also fetches and caches that building. getAllBuildingsInBounds fills the building cache with
 * every building it returns, so later detail lookups for those ids skip the network. Each method
 * catches exceptions and returns them as Result.failure instead of throwing.
 */
package com.bramerel.dropin.core.data.remote.repository

import android.util.LruCache
import com.bramerel.dropin.core.data.remote.api.BuildingRemoteApi
import com.bramerel.dropin.core.data.remote.api.ServiceCenterApi
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.utils.BBoxUtils
import com.bramerel.dropin.core.utils.LatLngBoundUtils
import com.bramerel.dropin.core.utils.logD
import com.bramerel.dropin.core.utils.logE
import com.bramerel.dropin.core.utils.logI
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds

class BuildingRepositoryImpl constructor(
    private val serviceCenterApi: ServiceCenterApi,
    private val buildingRemoteApi: BuildingRemoteApi
) : BuildingRepository {

    /**
     * Keyed by buildingId; once 20 entries are held, the least recently used one is evicted.
     */
    private val buildingInfoCache = LruCache<String, Building>(20)
    /**
     * Keyed by buildingId and dateTime joined with "@" (for example "b1@t"), because the holiday
     * answer differs per date.
     */
    private val buildingPHStateCache = LruCache<String, Boolean>(20)

    override suspend fun checkBuildingRegionPHState(
        buildingId: String,
        dateTime: String
    ): Result<Boolean> {
        return try {
            val isPh = buildingPHStateCache["$buildingId@$dateTime"]
            // Only null counts as a miss, so a cached false is still returned without a query.
            if (isPh != null) {
                "checkBuildingRegionPHState hit cache——${buildingId}:$isPh".logD("BuildingRepository")
                return Result.success(isPh)
            }
            "checkBuildingRegionPHState no cache,need to query".logD("BuildingRepository")
            // getOrThrow rethrows a failed detail lookup so the catch below turns it into this
            // method's failure, and nothing is cached for that key.
            val building = getBuildingDetailById(buildingId).getOrThrow()
            val region = building.region
            val result = serviceCenterApi.checkIsPublicHoliday(region, dateTime).result
            buildingPHStateCache.put("$buildingId@$dateTime", result)
            return Result.success(result)
        } catch (e: Exception) {
            return Result.failure(e)
        }
    }

    override suspend fun getAllBuildingsInBounds(
        keyword: String,
        latLngBounds: LatLngBounds
    ): Result<List<Building>> {
        return try {
            // Converts the map bounds into the bbox string form the building API takes.
            val bbox = BBoxUtils.generateBBoxString(LatLngBoundUtils.convertToBbox(latLngBounds))
            // Requests only page 1 with a page size of 100, so at most one page of buildings comes
            // back.
            val result =
                buildingRemoteApi.getBuilding(keyword = keyword, bbox = bbox, pageSize = 100, page = 1).result

            // cache the building info
            result.buildings.forEach { building ->
                buildingInfoCache.put(building.buildingId, building)
            }
            Result.success(result.buildings)
        } catch (e: Exception) {
            "getAllBuildingsInBounds failed!".logE("BuildingRepository", e)
            Result.failure(e)
        }
    }

    override suspend fun getBuildingDetailById(buildingId: String): Result<Building> {
        return try {
            val building = buildingInfoCache[buildingId]

            if (building != null) {
                "getBuildingDetailById $buildingId hit cache".logI("BuildingRepository")
                return Result.success(building)
            }

            "getBuildingDetailById $buildingId no cache".logI("BuildingRepository")
            val result = buildingRemoteApi.getBuildingByIds(buildingId).result
            // first() throws on an empty list, which the catch turns into a failure; the entry is
            // cached under the returned building's id, not the requested one.
            val first = result.buildings.first()
            buildingInfoCache.put(first.buildingId, first)
            return Result.success(first)
        } catch (e: Exception) {
            "getBuildingDetailById $buildingId failed!".logE("BuildingRepository", e)
            Result.failure(e)
        }
    }
}
