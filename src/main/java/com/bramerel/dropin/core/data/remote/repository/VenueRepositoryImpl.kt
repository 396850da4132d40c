/*
 * Fetches venue records from a remote API and keeps recently seen ones in a small LRU cache. Id
 * lookups check the cache first and otherwise go through the batch lookup, which fills the cache,
 * as name search also does. The public holiday check resolves the venue through that same lookup,
 * then asks the service center about the venue's region. Errors come back as Result failures and
 * are not thrown.
 */
package com.bramerel.dropin.core.data.remote.repository

import android.util.LruCache
import com.bramerel.dropin.core.data.remote.api.ServiceCenterApi
import com.bramerel.dropin.core.data.remote.api.VenueRemoteApi
import com.bramerel.dropin.core.data.remote.model.RichVenueResult
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.utils.logD
import com.bramerel.dropin.core.utils.logE

class VenueRepositoryImpl(
    private val serviceCenterApi: ServiceCenterApi,
    private val venueRemoteApi: VenueRemoteApi,
) : VenueRepository {
    private val TAG = VenueRepositoryImpl::class.simpleName
    /**
     * Holds at most 10 venues, so one full page of search results can evict everything cached
     * before it.
     */
    private val venueCache = LruCache<String, Venue>(10)
    /**
     * Keyed by "venueId|dateTime", so the same venue at another time is a separate entry.
     */
    private val venuePHStateCache = LruCache<String, Boolean>(10)

    override suspend fun getVenueDetail(id: String): Result<Venue> {
        val cacheData = venueCache.get(id)
        return if (cacheData != null) {
            Result.success(cacheData)
        } else {
            // On a cache miss this reuses the batch call with one id, which already caches the
            // venue.
            getVenueDetails(listOf(id)).mapCatching {
                // An empty list becomes a "No Result" failure, since mapCatching catches the
                // thrown exception.
                val venue = it.firstOrNull()
                    ?: Result.failure<Venue>(Exception("No Result")).getOrThrow()
                venueCache.put(venue.id, venue)
                venue
            }
        }
    }

    override suspend fun getVenueDetails(ids: List<String>): Result<List<Venue>> {
        return try {
            // Ids are sent as one comma-separated string: ["a","b"] becomes "a,b".
            val resp = venueRemoteApi.getVenueByIds(ids.joinToString(","))
            (resp.result as RichVenueResult).venues.forEach {
                venueCache.put(it.id, it)
            }
            Result.success((resp.result as RichVenueResult).venues)
        } catch (e: Exception) {
            "getVenueDetails failed!".logE(TAG, e)
            Result.failure(e)
        }
    }


    override suspend fun searchVenueByName(name: String): Result<List<Venue>> {
        return try {
            val resp = venueRemoteApi.getVenue(
                name, null, null, null, 10, 1
            )
            (resp.result as RichVenueResult).venues.forEach {
                venueCache.put(it.id, it)
            }
            Result.success((resp.result as RichVenueResult).venues)
        } catch (e: Exception) {
            "searchVenueByName failed!".logE(TAG, e)
            Result.failure(e)
        }
    }

    override suspend fun searchVenueNearby(
        lat: Double,
        lon: Double,
        distance: Double
    ): Result<List<Venue>> {
        return try {
            val resp = venueRemoteApi.getVenue(
                "", null, "$lon,$lat", distance.toString(), 10, 1
            )
            Result.success((resp.result as RichVenueResult).venues)
        } catch (e: Exception) {
            "searchVenueNearby failed!".logE(TAG, e)
            Result.failure(e)
        }
    }

    override suspend fun checkVenueRegionPHState(venueId: String, dateTime: String): Result<Boolean> {
        try {
            val cache = venuePHStateCache.get("$venueId|$dateTime")
            if (cache != null) {
                "checkVenueRegionPHState hit cache\u2014\u2014$venueId:$cache".logD(TAG)
                return Result.success(cache)
            } else {
                "checkVenueRegionPHState no cache,need to query".logD(TAG)
                // getOrThrow rethrows a lookup failure so the catch below returns it.
                val venue = getVenueDetail(venueId).getOrThrow()
                val region = venue.region
                val resp = serviceCenterApi.checkIsPublicHoliday(
                    region, dateTime
                )
                val state =  resp.result as Boolean
                // Only successful answers are cached, so a failed query is tried again on the next
                // call.
                venuePHStateCache.put("$venueId|$dateTime", state)
                return Result.success(state)
            }
        } catch (e: Exception) {
            "checkVenueRegionPHState failed!".logE(TAG, e)
            return Result.failure(e)
        }
    }
}
