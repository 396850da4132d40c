/*
 * Turns repository lookups for points of interest and venues into app-level info objects, offering
 * each search as a suspend function and as a callback overload that runs that function in a
 * coroutine. Suspend versions log every call, rethrow coroutine cancellation and turn any other
 * failure into null or an empty list, so callers never see the exception. Callback versions launch
 * on one shared, lazily built scope and return the launched job wrapped as a Cancelable handle.
 */
package com.bramerel.dropin.impl

import com.bramerel.dropin.api.interfaces.Cancelable
import com.bramerel.dropin.api.interfaces.IDataSearcher
import com.bramerel.dropin.core.beans.Bounds
import com.bramerel.dropin.core.beans.PoiInfo
import com.bramerel.dropin.core.beans.VenueInfo
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.utils.logE
import com.bramerel.dropin.core.utils.logI
import com.bramerel.dropin.core.utils.toBramerelUIVenueInfo
import com.bramerel.dropin.core.utils.toPoiInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Each callback overload has the same shape: launch, await the matching suspend search, skip the
 * callback when cancelled, and wrap the job.
 */
internal class DataSearcherImpl : IDataSearcher {
    /**
     * GlobalContext.get() runs while the object is constructed, so Koin must already be started;
     * the repository itself is resolved only on first access.
     */
    private val poiRepository: PoiRepository by GlobalContext.get().inject()
    private val venueRepository: VenueRepository by GlobalContext.get().inject()
    /**
     * With no dispatcher in its context, the scope runs coroutines on Dispatchers.Default, so
     * callbacks fire on a background thread.
     */
    private val scope: CoroutineScope by lazy {
        CoroutineScope(EmptyCoroutineContext)
    }

    override suspend fun searchPoiByBounds(bounds: Bounds, name: String): PoiInfo? {
        return try {
            "searchPoiByBounds $name".logI("BramerelDataSearcher")
            val bramerelLatLngBounds = bounds.toBramerelLatLngBounds()
            // Page 1 is requested, and only the first element of the returned list is used; the
            // count half of the pair is ignored.
            val result = poiRepository.getPoisInBoundWithTotalCount(
                keyword = name,
                latLngBounds = bramerelLatLngBounds,
                page = 1,
                offset = 1
            )
            // An empty match list gives null, the same value a failure gives, so callers cannot
            // tell the two apart.
            val first = result.first.firstOrNull()
            return first?.let { it.toPoiInfo() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            "searchPoiByBounds $name failed!".logE("BramerelDataSearcher", e)
            null
        }
    }

    override suspend fun searchVenueByIds(ids: Array<String>): List<VenueInfo> {
        return try {
            "searchVenueByIds ${ids.joinToString()}".logI("BramerelDataSearcher")
            // Blank ids are dropped before the request, so an input of only blank ids sends an
            // empty list.
            val list: List<String> = ids.filter { it.isNotBlank() }
            val result = venueRepository.getVenueDetails(list)
            // getOrThrow turns a failed result into an exception, which the catch below turns into
            // an empty list.
            result.getOrThrow().map { it.toBramerelUIVenueInfo() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            "searchVenueByIds ${ids.joinToString()} failed!".logE("BramerelDataSearcher", e)
            emptyList()
        }
    }

    override suspend fun searchVenueByName(name: String): List<VenueInfo> {
        return try {
            "searchVenueByName $name".logI("BramerelDataSearcher")
            val result = venueRepository.searchVenueByName(name)
            result.getOrThrow().map { it.toBramerelUIVenueInfo() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            "searchVenueByName: $name failed!".logE("BramerelDataSearcher", e)
            emptyList()
        }
    }

    override suspend fun searchVenueNearBy(lat: Double, lon: Double, distance: Double): List<VenueInfo> {
        return try {
            "searchVenueNearBy lat:$lat lon:$lon distance:$distance".logI("BramerelDataSearcher")
            val result = venueRepository.searchVenueNearby(lat, lon, distance)
            result.getOrThrow().map { it.toBramerelUIVenueInfo() }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            "searchVenueNearBy lat:$lat lon:$lon distance:$distance failed!".logE("BramerelDataSearcher", e)
            emptyList()
        }
    }

    /**
     * The callback receives null both when nothing matched and when the search failed.
     */
    override fun searchPoiByBounds(
        bounds: Bounds,
        name: String,
        onResult: ((PoiInfo?) -> Unit)?
    ): Cancelable {
        val job = scope.launch {
            val result = searchPoiByBounds(bounds, name)
            // A cancel can arrive while the request is in flight. The catch blocks above rethrow
            // CancellationException, and this check stops the callback from firing after a cancel
            // that comes once the result is in.
            if (isActive) {
                onResult?.invoke(result)
            }
        }
        // Cancelling this handle cancels the job; a callback already past the isActive check still
        // runs.
        return DataSearchJob(job)
    }

    override fun searchVenueByName(
        name: String,
        onResult: ((List<VenueInfo>?) -> Unit)?
    ): Cancelable {
        val job = scope.launch {
            val result = searchVenueByName(name)
            if (isActive) {
                onResult?.invoke(result)
            }
        }
        return DataSearchJob(job)
    }

    override fun searchVenueNearBy(
        lat: Double,
        lon: Double,
        distance: Double,
        onResult: ((List<VenueInfo>?) -> Unit)?
    ): Cancelable {
        val job = scope.launch {
            val result = searchVenueNearBy(lat, lon, distance)
            if (isActive) {
                onResult?.invoke(result)
            }
        }
        return DataSearchJob(job)
    }

    /**
     * The suspend search never returns null, so this callback always gets a list, possibly empty.
     */
    override fun searchVenueByIds(ids: Array<String>, onResult: ((List<VenueInfo?>?) -> Unit)?): Cancelable {
        val job = scope.launch {
            val result = searchVenueByIds(ids)
            if (isActive) {
                onResult?.invoke(result)
            }
        }
        return DataSearchJob(job)
    }
}
