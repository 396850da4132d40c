/*
 * Loads one venue by id and fills a single UI state flow for its detail screen. getVenueDetail is
 * the entry point: it reads the venue's region PH state, fetches the venue, and on success starts
 * three separate coroutines that fill categories, permanently shown POIs and shops. Each loader
 * writes only its own field through update, so they may finish in any order without overwriting
 * each other. The screen clears the one-shot flags needToAddPermanentPois and needToZoom by
 * calling addPermanentPoisDone and zoomed.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.data.remote.repository.CategoryRepository
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.data.remote.repository.getPoisInVenue
import com.bramerel.dropin.core.utils.randomShops
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class VenueDetailViewModel(
    application: Application,
    private val venueRepository: VenueRepository,
    internal val poiRepository: PoiRepository,
    private val categoryRepository: CategoryRepository,
) : BaseViewModel(application) {

    /**
     * Internal so code in the same module can write it; state is the same flow typed read-only for
     * the screen.
     */
    internal val _state = MutableStateFlow(VenueDetailUIState())
    val state: StateFlow<VenueDetailUIState> = _state

    private fun getCategories(venue: Venue) {
        viewModelScope.launch {
            val result = categoryRepository.getNeedToShowCategoryInVenue(venue = venue)
            _state.update { it.copy(categories = result) }
        }
    }

    private fun getPermanentlyShowPoi(
        theVenue: Venue,
        permanentlyDisplayedCategory: List<String>,
    ) {
        viewModelScope.launch {
            // One async per category runs the requests concurrently. A category that throws yields
            // an empty list, so the other categories still arrive.
            val deferred =
                permanentlyDisplayedCategory.map { category ->
                    async {
                        try {
                            poiRepository.getPoisInVenue(
                                category,
                                venueId = theVenue.id,
                                offset = 100,
                                page = 1,
                            )
                        } catch (e: Exception) {
                            emptyList<Poi>()
                        }
                    }
                }
            val poiList: MutableList<Poi> = mutableListOf()
            // Awaiting in list order keeps the combined POIs grouped by category order, whichever
            // request finished first.
            deferred.forEach { poiList += it.await() }
            val permanentPois =
                poiList.filter {
                    // Keeps only POIs whose venueId matches this venue, dropping any the
                    // repository returns for other venues.
                    it.venueId == theVenue.id
                }
            _state.update { it.copy(permanentlyShowPois = permanentPois) }
        }
    }

    private fun getShops(venue: Venue) {
        viewModelScope.launch {
            val recommendCategories = categoryRepository.getRecommendCategories()
            val recommendShops = poiRepository.getRecommendPoiIds()
            // Recommended POI ids take precedence over recommended categories
            val poiList =
                if (recommendShops != null) {
                    // A failed lookup falls back to an empty list. A non-null id list that matches
                    // nothing in this venue leaves shops empty and does not fall back to
                    // categories.
                    poiRepository
                        .getRichPoiByIds(*recommendShops.toTypedArray())
                        .getOrDefault(emptyList())
                        .filter {
                            it.venueId == venue.id
                        }
                } else {
                    // Up to 13 POIs per recommended category are fetched concurrently,
                    // concatenated in category order, then handed to randomShops.
                    val deferred =
                        recommendCategories.map { category ->
                            async {
                                try {
                                    poiRepository.getPoisInVenue(
                                        category,
                                        venueId = venue.id,
                                        offset = 13,
                                        page = 1,
                                    )
                                } catch (e: Exception) {
                                    emptyList<Poi>()
                                }
                            }
                        }
                    val list: MutableList<Poi> = mutableListOf()
                    deferred.forEach { list += it.await() }
                    randomShops(list)
                }
            _state.update { it.copy(shops = poiList) }
        }
    }

    fun addPermanentPoisDone() {
        // Called by the screen once it has added the permanent POIs, so they are not added again.
        _state.update { it.copy(needToAddPermanentPois = false) }
    }

    internal fun getVenueDetail(
        venueId: String,
        permanentlyShowPois: List<String>?,
    ) {
        // Later calls do nothing once a venue is stored. A failed load leaves venue null, so a
        // retry goes through.
        if (state.value.venue != null) return
        viewModelScope.launch {
            sendLoading()
            // Runs before the venue fetch. If the check fails, isPHToday defaults to false and
            // does not stop the load.
            val regionChecked =
                venueRepository
                    .checkVenueRegionPHState(venueId, getDateTime())
                    .getOrDefault(false)
            venueRepository
                .getVenueDetail(venueId)
                .onSuccess { venue ->
                    _state.update { it.copy(venue = venue, isPHToday = regionChecked) }
                    // Loading ends when the venue arrives, before categories and shops, which fill
                    // in afterwards.
                    sendNotLoading()
                    getCategories(venue)
                    if (permanentlyShowPois != null) {
                        getPermanentlyShowPoi(venue, permanentlyShowPois)
                    }
                    getShops(venue)
                }.onFailure {
                    // The failure's message, possibly null, is passed on to the loading state.
                    sendNotLoading(it.message)
                }
        }
    }

    fun zoomed() {
        // One-shot flag, cleared after the screen has zoomed.
        _state.update { it.copy(needToZoom = false) }
    }
}
