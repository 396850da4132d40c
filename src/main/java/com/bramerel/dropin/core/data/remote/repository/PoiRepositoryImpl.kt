/*
 * Fetches points of interest from PoiRemoteApi and keeps each returned Poi in an in-memory cache
 * keyed by poiId, tagged with the ApiVersion of the call that produced it. Search methods by
 * building, venue, bounds or distance go through getPoi and tag results V3, while lookups by id go
 * through getPoiByIds and tag results V4. An existing V4 entry is never replaced, so id lookups
 * can be answered from the cache while searches only fill gaps. Search methods turn failures into
 * empty results, whereas id lookups report them through Result.
 */
package com.bramerel.dropin.core.data.remote.repository

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.data.remote.api.PoiRemoteApi
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.RichPoiResult
import com.bramerel.dropin.core.data.remote.util.ApiVersion
import com.bramerel.dropin.core.data.remote.util.equalV4
import com.bramerel.dropin.core.utils.BBoxUtils
import com.bramerel.dropin.core.utils.LatLngBoundUtils
import com.bramerel.dropin.core.utils.logE
import com.bramerel.dropin.core.utils.logI
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds

internal class PoiRepositoryImpl(
    private val poiRemoteApi: PoiRemoteApi,
    private val diConfig: DIConfig,
) :
    PoiRepository {
    /**
     * Maps poiId to a pair of ApiVersion and Poi. It is shared by every method here, so entries
     * written by a search are visible to the id lookups and the other way round.
     */
    private val poiCache = PoiCache(300)

    /**
     * Cache V3 Poi, check if there is a corresponding Poi with V4 API before caching,
     * and do not cache it if it exists.
     */
    private fun cacheV3Poi(poi: Poi) {
        // A V3 result is stored when the id is new or its entry is V3, so a second search
        // refreshes an old V3 copy. It never overwrites a V4 entry.
        poiCache[poi.poiId].let { poiPair ->
            if (null == poiPair) {
                poiCache.put(poi.poiId, Pair(ApiVersion.V3, poi))
            } else {
                if (!isLatestPoi(poiPair.first)) {
                    poiCache.put(poi.poiId, Pair(ApiVersion.V3, poi))
                }
            }
        }
    }

    // Cache the newly obtained Poi
    private fun cacheV4Poi(poi: Poi) {
        poiCache[poi.poiId].let { poiPair ->
            if (null == poiPair) {
                poiCache.put(poi.poiId, Pair(ApiVersion.V4, poi))
            } else {
                // This is the same test as in cacheV3Poi, so an existing V4 entry is kept and the
                // new V4 Poi is dropped. Only missing or V3 entries are written.
                if (!isLatestPoi(poiPair.first)) {
                    poiCache.put(poi.poiId, Pair(ApiVersion.V4, poi))
                }
            }
        }
    }

    /**
     * Is it the latest Poi (V4 version)
     */
    private fun isLatestPoi(version: ApiVersion): Boolean {
        return version.equalV4()
    }

    override suspend fun getAllPoisInBuildingsWithDistance(
        category: String?,
        keyword: String?,
        buildingId: String,
        center: LatLng,
        offset: Int,
        page: Int,
    ): List<Poi> {
        return try {
            // The coordinate puts longitude first, e.g. lat 22.3 and lng 114.1 give "114.1,22.3".
            // The radius is fixed at "1000".
            val centerCoordinate = "${center.longitude},${center.latitude}"
            val resourceResult = poiRemoteApi.getPoi(category,
                keyword,
                buildingId,
                coordinate = centerCoordinate,
                radius = "1000",
                offset = offset,
                page = page)
            // If result is not a RichPoiResult, the cast throws and the catch below turns it into
            // an empty list, the same as a network failure.
            val pois = resourceResult.result as RichPoiResult
            pois.pois.forEach { poi -> cacheV3Poi(poi) }
            pois.pois
        } catch (e: Exception) {
            "getAllPoisInBoundsWithDistance: failed".logE("PoiRepository", e)
            emptyList()
        }
    }

    override suspend fun getPoisInBoundWithTotalCount(
        category: String?,
        keyword: String?,
        latLngBounds: LatLngBounds,
        offset: Int,
        page: Int,
    ): Pair<List<Poi>, Int> {
        return try {
            // The bounds are turned into a bbox string, so this search is area-based and has no
            // center or radius.
            val bbox =
                BBoxUtils.generateBBoxString(LatLngBoundUtils.convertToBbox(latLngBounds))
            val resourceResult =
                poiRemoteApi.getPoi(category, keyword, bbox = bbox, offset = offset, page = page)
            val result = resourceResult.result as RichPoiResult
            // An empty result is forced into the catch path, so callers get an empty list with 0
            // whether nothing matched or the call failed.
            if (result.total < 1) {
                throw Exception("RESULT_NOT_FOUND")
            }
            result.pois.forEach { poi -> cacheV3Poi(poi) }
            // The returned count is result.total from the response, not pois.size.
            result.pois to result.total
        } catch (e: Exception) {
            "getPoisInBoundWithTotalCount: failed".logE("PoiRepository", e)
            emptyList<Poi>() to 0
        }
    }

    override suspend fun getPoisInVenueWithDistance(
        category: String?,
        keyword: String?,
        venueId: String,
        center: LatLng,
        offset: Int,
        page: Int,
    ): List<Poi> {
        return try {
            // This uses the same coordinate order and fixed radius as the building search, but
            // filters by venueId instead.
            val centerCoordinate = "${center.longitude},${center.latitude}"
            val resourceResult = poiRemoteApi.getPoi(category,
                keyword,
                venueId = venueId,
                coordinate = centerCoordinate,
                radius = "1000",
                offset = offset,
                page = page)
            val pois = resourceResult.result as RichPoiResult
            pois.pois.forEach { poi -> cacheV3Poi(poi) }
            pois.pois
        } catch (e: Exception) {
            "getPoisInVenueWithDistance: failed".logE("PoiRepository", e)
            emptyList()
        }
    }

    /**
     * A null recommendPois in the config yields an empty list, and no network call is made.
     */
    override fun getRecommendPoiIds(): List<String> {
        return diConfig.recommendPois ?: emptyList()
    }

    override suspend fun getRichPoiById(id: String): Result<Poi> {
        return kotlin.runCatching {
            // Only a V4 entry counts as a hit, so a V3 entry left by a search still leads to a
            // fetch by id. The return leaves the whole function from inside the runCatching
            // lambda.
            poiCache[id]?.let {
                if (isLatestPoi(it.first)) {
                    return Result.success(it.second)
                }
            }

            "getRichPoiById: $id no cache".logI("PoiRepository")
            val resourceResult = poiRemoteApi.getPoiByIds(id)
            val result = resourceResult.result as RichPoiResult
            // This is thrown inside runCatching, so an empty response, a failed call or a bad cast
            // all come back as Result.failure.
            if (result.total < 1) {
                throw Exception("RESULT_NOT_FOUND")
            }
            // Only the first Poi is used. If total is positive but pois is empty, first() throws
            // and that also becomes a failure.
            val poi = result.pois.first()
            cacheV4Poi(poi)
            return Result.success(poi)
        }
    }

    override suspend fun getRichPoiByIds(vararg ids: String): Result<List<Poi>> {
        return kotlin.runCatching {

            if (ids.isEmpty()) return Result.success(emptyList())
            // The LinkedHashMap keeps request order, and a duplicate id collapses to one key.
            val responsePoiMap = ids.associateWithTo(LinkedHashMap<String, Poi?>()) { null }//LinkedHashMap
            val idList = ids.toMutableList()

            // Unlike getRichPoiById, any cached entry is accepted here, V3 included. remove drops
            // one occurrence per hit, so a cached id listed twice is removed twice.
            val cachePois = ids.mapNotNull { id ->
                poiCache[id]?.also { idList.remove(id) }
            }
            responsePoiMap.putAll(cachePois.map { it.second.poiId to it.second })
            val noCacheId = idList.joinToString(",")
            // Only the uncached ids are sent, in one comma-joined request, e.g. ids a,b,c with a
            // cached send "b,c".
            if (noCacheId.isNotEmpty()) {
                val resourceResult = poiRemoteApi.getPoiByIds(noCacheId)
                val pois = (resourceResult.result as RichPoiResult).pois
                pois.forEach { cacheV4Poi(it) }
                responsePoiMap.putAll(pois.map { it.poiId to it })
            }
            val resultPois = mutableListOf<Poi>()//ArrayList
            // The output follows the order of ids. Ids the server did not return stay null and are
            // skipped, so if only c comes back for "b,c" the result is [a, c]. A duplicate id
            // appears once per occurrence.
            ids.forEach { id ->
                responsePoiMap[id]?.let {
                    resultPois.add(it)
                }
            }
            return Result.success(resultPois)
        }
    }


    override suspend fun getRichPoiInBuildingWithTotalCount(
        category: String?,
        keyword: String?,
        buildingId: String,
        offset: Int,
        page: Int,
    ): Pair<List<Poi>, Int> {
        return try {
            // This has the same shape as getPoisInBoundWithTotalCount, but filters by buildingId
            // instead of a bbox.
            val resourceResult =
                poiRemoteApi.getPoi(category = category, keyword = keyword, buildingId = buildingId, offset = offset, page = page)
            val result = resourceResult.result as RichPoiResult
            if (result.total < 1) {
                throw Exception("RESULT_NOT_FOUND")
            }
            result.pois.forEach { poi -> cacheV3Poi(poi) }
            result.pois to result.total
        } catch (e: Exception) {
            "getRichPoiInBuildingWithTotalCount: failed".logE("PoiRepository", e)
            emptyList<Poi>() to 0
        }
    }

    override suspend fun getRichPoiInVenueWithTotalCount(
        category: String?,
        keyword: String?,
        venueId: String,
        offset: Int,
        page: Int,
    ): Pair<List<Poi>, Int> {
        return try {
            // This is the venue-scoped version. Results are cached as V3, and an empty result also
            // returns an empty list with 0.
            val resourceResult =
                poiRemoteApi.getPoi(category = category, keyword = keyword, venueId = venueId, offset = offset, page = page)
            val result = resourceResult.result as RichPoiResult
            if (result.total < 1) {
                throw Exception("RESULT_NOT_FOUND")
            }

            result.pois.forEach { poi -> cacheV3Poi(poi) }
            result.pois to result.total
        } catch (e: Exception) {
            "getRichPoiInVenueWithTotalCount: failed".logE("PoiRepository", e)
            emptyList<Poi>() to 0
        }
    }

}
