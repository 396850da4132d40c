/*
 * Drives a venue-scoped search screen: searchByKeyword debounces typed input and then fetches
 * matching POIs and buildings for the stored venue in separate coroutines, while an empty query
 * loads recent histories from the database. Results, paging flags and venue details are merged
 * into one StateFlow of SearchByInputUIState. Paging state (keyword, currentPage, isLoadMore,
 * noMoreData, currentPois) is kept in fields across calls. searchByKeyword must first run with a
 * non-null venue, because it is the only place that sets the lateinit venue and iMapController
 * that loadMore relies on. Each fetch keeps its Job so that a newer request cancels the older one
 * before stale results land.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.data.db.DBRepository
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.data.remote.repository.BuildingRepository
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.data.remote.repository.getPoisInVenue
import com.bramerel.dropin.core.utils.distanceTo
import com.bramerel.dropin.core.utils.sortByFloorOrdinalInVenue
import com.bramerel.dropin.core.utils.toLatLon
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class SearchByInputViewModel(
    app: Application,
    private val buildingRepository: BuildingRepository,
    private val venueRepository: VenueRepository,
    private val poiRepository: PoiRepository,
    private val dbRepository: DBRepository,
) : BaseViewModel(app) {
    /**
     * Set only by searchByKeyword; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var venue: Venue
    /**
     * Last page that returned results; a load-more request asks for this value plus one.
     */
    private var currentPage = 1
    private var keyword = ""
    private var currentPois = emptyList<Poi>()
    /**
     * Set once a page returns fewer than 100 items; reset only when a new keyword search starts.
     */
    private var noMoreData = false
    /**
     * Once loadMore sets this, fetches append instead of replace until the next keyword search
     * clears it.
     */
    private var isLoadMore = false
    private lateinit var iMapController: IMapController
    private var getBuildingsJob: Job? = null
    private val _state = MutableStateFlow(SearchByInputUIState())
    val state: StateFlow<SearchByInputUIState> = _state
    private var searchDelayJob: Job? = null
    private var currentSearchJob: Job? = null

    /**
     * Queries buildings matching the keyword inside the venue's bounding box, turning any failure
     * into an empty list.
     */
    private fun getBuildings() {
        getBuildingsJob?.cancel()
        getBuildingsJob = viewModelScope.launch {
            buildingRepository.getAllBuildingsInBounds(
                keyword,
                LatLngBounds(
                    LatLng(venue.bbox.minLat, venue.bbox.minLon),
                    LatLng(venue.bbox.maxLat, venue.bbox.maxLon)
                )
            ).getOrDefault(emptyList()).also {
                // Drops the result if a newer search cancelled this job, so stale buildings never
                // overwrite fresh ones.
                if (isActive) {
                    _state.update { state ->
                        state.copy(buildings = it)
                    }
                }
            }
        }
    }

    private fun getPoiByKeywordInVenue() {
        if (!isLoadMore) {
            sendLoading()
            //clear
            currentPois = emptyList()
        }
        // Example: with currentPage 1, a load-more request fetches page 2; if page 2 comes back
        // empty, currentPage stays 1, so the next load-more asks for page 2 again.
        val page = if (isLoadMore) currentPage + 1 else currentPage
        currentSearchJob?.cancel()
        currentSearchJob = viewModelScope.launch {
            val routeOrigin = iMapController.routeOrigin
            // Search by distance only when the route origin is within 1000 of the venue
            val isNearVenue = routeOrigin != null && routeOrigin.distanceTo(venue.bbox) <= 1000
            val result = try {
                if (isNearVenue) {
                    poiRepository.getPoisInVenueWithDistance(
                        keyword = keyword,
                        venueId = venue.id,
                        center = routeOrigin!!.toLatLon(),
                        offset = 100,
                        page = page
                    )
                } else {
                    poiRepository.getPoisInVenue(
                        keyword = keyword,
                        venueId = venue.id,
                        offset = 100,
                        page = page
                    ).sortByFloorOrdinalInVenue(venue)
                }
            } catch (_: CancellationException) {
                emptyList()
            } catch (e: Exception) {
                sendNotLoading(e.message)
                emptyList()
            }
            // 100 matches the requested offset, so a short page such as 37 items means there is
            // nothing further to fetch.
            if (isActive && result.count() < 100) {
                noMoreData = true
            }
            if (isActive) {
                // Load-more appends to the accumulated list while a fresh search replaces it;
                // histories are cleared so only search results show.
                currentPois = if (isLoadMore) currentPois + result else result
                if (result.isNotEmpty()) {
                    currentPage = page
                }
                _state.update { state ->
                    state.copy(pois = currentPois, noMoreData = noMoreData, histories = emptyList())
                }
                sendNotLoading()
            }
        }
    }

    private fun getVenue(venueId: String) {
        sendLoading()
        viewModelScope.launch {
            // The holiday-state lookup falls back to false on failure; a failed detail call still
            // writes a null currentVenue.
            val isInRegion = venueRepository.checkVenueRegionPHState(venueId, getDateTime()).getOrDefault(false)
            venueRepository.getVenueDetail(venueId).getOrNull().also { venue ->
                _state.update {
                    it.copy(currentVenue = venue, isPHToday = isInRegion)
                }
            }
            sendNotLoading()
        }
    }

    private fun searchPoiAndBuilding() {
        getPoiByKeywordInVenue()
        getBuildings()
    }

    /**
     * Clears pois and buildings on both success and failure, so the list shows only histories or
     * nothing.
     */
    fun loadHistories(venueId: String) {
        viewModelScope.launch {
            try {
                sendLoading()
                dbRepository.loadRecentHistories(venueId).also {
                    _state.update { uiState ->
                        uiState.copy(
                            pois = emptyList(),
                            buildings = emptyList(),
                            histories = it
                        )
                    }
                }
                sendNotLoading()
            } catch (ex: Exception) {
                sendNotLoading(errorMessage = ex.message)
                _state.update { uiState ->
                    uiState.copy(pois = emptyList(), buildings = emptyList(), histories = emptyList())
                }
            }
        }
    }

    fun loadMore() {
        isLoadMore = true
        getPoiByKeywordInVenue()
    }

    fun searchByKeyword(
        keyword: String,
        venue: Venue?,
        iMapController: IMapController
    ) {
        if (venue == null) {
            sendError("venue is null!")
            return
        } else {
            this.venue = venue
            this.iMapController = iMapController
        }
        // Each call cancels the pending debounce, so only the last input within 500 ms triggers a
        // search.
        searchDelayJob?.cancel()
        // In-flight POI and building fetches are cancelled so they cannot overwrite the histories
        // loaded next.
        if (keyword.isEmpty()) {
            currentSearchJob?.cancel()
            getBuildingsJob?.cancel()
            loadHistories(venue.id)
            return
        }
        searchDelayJob = viewModelScope.launch {
            this@SearchByInputViewModel.keyword = keyword
            currentPage = 1
            noMoreData = false
            isLoadMore = false
            delay(500)
            if (isActive) {
                searchPoiAndBuilding()
            }
        }
    }

    fun setBoundsVenueId(boundsVenueId: String?) {
        // checkNotNull throws IllegalStateException for a null id before any loading starts.
        getVenue(checkNotNull(boundsVenueId))
    }
}
