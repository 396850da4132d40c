/*
 * Loads the detail screen data for the building whose id is in currentBuildingId and publishes it
 * through a single StateFlow. Set the id first, then call getBuildingDetail. It resets the state
 * to carry only isPHToday, then fetches the building. Only if that fetch succeeds does it start
 * separate category and shop loads, and each of those merges its own field into the state when it
 * finishes.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.core.data.remote.repository.BuildingRepository
import com.bramerel.dropin.core.data.remote.repository.CategoryRepository
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.getRichPoiInBuilding
import com.bramerel.dropin.core.utils.randomShops
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BuildingDetailViewModel(
    application: Application,
    private val buildingRepository: BuildingRepository,
    private val poiRepository: PoiRepository,
    private val categoryRepository: CategoryRepository
) : BaseViewModel(application) {

    /**
     * An empty id means no building is chosen, and getBuildingDetail returns at once in that case.
     */
    internal var currentBuildingId: String = ""

    private val _state = MutableStateFlow(BuildingDetailUIState())
    val state: StateFlow<BuildingDetailUIState> = _state

    private fun getCategories() {
        viewModelScope.launch {
            val cates =
                categoryRepository.getNeedToShowCategoryInBuilding(currentBuildingId)
            _state.update {
                it.copy(categories = cates)
            }
        }
    }

    private fun getShops() {
        viewModelScope.launch {
            val recommendCategories = categoryRepository.getRecommendCategories()
            val recommendIds = poiRepository.getRecommendPoiIds()

            // When recommended ids exist, they are fetched in one batch and kept only if they are
            // in this building, and a failed batch gives an empty list. Otherwise each recommended
            // category is queried within the building and the combined results go through
            // randomShops.
            val result = if (recommendIds != null) {
                poiRepository.getRichPoiByIds(*recommendIds.toTypedArray())
                    .getOrDefault(emptyList()).filter { it.buildingId == currentBuildingId }
            } else {
                randomShops(
                    recommendCategories.map {
                        // All the async queries start before any await, so they run concurrently.
                        // For example, three categories give three overlapping requests, flattened
                        // in category order.
                        async { poiRepository.getRichPoiInBuilding(it, null, currentBuildingId, 13, 1) }
                    }.flatMap { it.await() }
                )
            }

            _state.update { it.copy(shops = result) }
        }
    }

    private var getBuildingJob: Job? = null

    internal fun getBuildingDetail() {
        if (currentBuildingId.isEmpty()) return
        // A call made while a fetch is still running is dropped, not queued.
        if (getBuildingJob?.isActive == true) return
        getBuildingJob = viewModelScope.launch {
            sendLoading()
            val time = getDateTime()
            // A failed region check counts as false instead of stopping the load.
            val checkRegion = buildingRepository.checkBuildingRegionPHState(currentBuildingId, time)
                .getOrDefault(false)
            // Start from a fresh state that only carries the region flag
            _state.update { BuildingDetailUIState(isPHToday = checkRegion) }

            buildingRepository.getBuildingDetailById(currentBuildingId)
                .onSuccess {
                    _state.update {  state -> state.copy(buildingInfo = it) }
                    sendNotLoading()
                    // Runs only on success, so after a failure the categories and shops keep the
                    // defaults from the reset.
                    getCategories()
                    getShops()
                }.onFailure {
                    sendNotLoading(it.message)
                }
        }
    }

}
