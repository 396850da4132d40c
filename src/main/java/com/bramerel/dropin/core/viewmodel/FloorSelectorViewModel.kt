/*
 * Drives a floor selector for an indoor map building. refreshFloorItemInfos first shows the
 * building's floors, highest ordinal first and with no icons, then replaces them with floors
 * carrying POI category icon urls fetched per floor, filtered to the selector categories and
 * grouped by url. Alongside, it checks whether the building's venue has more than one building to
 * toggle the building section, while fetchBuildingData and updateSelectedBuilding set the selected
 * building. Every result goes into one StateFlow through update, so each coroutine changes only
 * its own fields. When a fetch fails, sendNotLoading is called and the previous values stay in
 * place.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.api.constant.getIconUrls
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.data.remote.repository.CategoryRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.ui.screen.selector.FloorItemInfo
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class FloorSelectorViewModel(
    app: Application,
    private val categoryRepository: CategoryRepository,
    private val venueRepository: VenueRepository,
) : BaseViewModel(app) {
    private val _state = MutableStateFlow(FloorSelectorUIState())
    val state: StateFlow<FloorSelectorUIState> = _state

    /**
     * Holds the latest refresh launcher so that a new refresh can cancel it before starting.
     */
    private var refreshJob: Job? = null

    /**
     * Cancelled directly by refreshFloorItemInfos so that a slower fetch for an earlier building
     * cannot overwrite the floors of the newer one.
     */
    private var floorInfosJob: Job? = null

    private fun checkBuildingCountInVenue(venueId: String?) {
        viewModelScope.launch {
            if (venueId == null) return@launch
            val buildingCount =
                venueRepository.getVenueDetail(venueId).getOrNull()?.buildings?.size ?: return@launch
            if (!isActive) return@launch
            // A venue with one building, or none, hides the section; a null id or a failed lookup
            // leaves the previous flag.
            _state.update { it.copy(needToShowBuildingSection = buildingCount > 1) }
        }
    }

    private fun filter(floorInfos: List<Pair<FloorInfo, List<String>>>): List<Pair<FloorInfo, List<String>>> =
        if (floorInfos.isNotEmpty()) {
            // Copies the list and replaces each floor's category list in place, keeping the floor
            // order.
            floorInfos.toMutableList().apply {
                floorInfos.forEachIndexed { i, pair ->
                    this[i] = pair.first to filterNeedToShow(pair.second)
                }
            }
        } else floorInfos

    /**
     * 按楼层选择器的类别筛选，去重后取前七个
     */
    private fun filterNeedToShow(needToShowPoiCategoryList: List<String>): List<String> {
        // Walks the selector prefixes in their configured order, so the result follows that order.
        // For example, prefixes [a, b] with input [b1, a1, a1] collect [a1, a1, b1], and toSet
        // then yields [a1, b1] in first-seen order.
        val needToShowPoiCategoryList =
            categoryRepository.getFloorSelectorCategories().fold(mutableListOf<String>()) { acc, needType ->
                acc += needToShowPoiCategoryList.filter { it.startsWith(needType) }
                acc
            }
        return needToShowPoiCategoryList.toSet().take(7)
    }

    // Groups the default icon urls by their url
    private fun toMap(iconUrlList: List<IconUrls>): Map<String, List<String>> {
        // The first entry for a url starts its list and later ones append, keeping duplicates and
        // insertion order; for example, (u, d1) then (u, d2) gives u -> [d1, d2].
        return iconUrlList.fold(mutableMapOf<String, List<String>>()) { map, iconUrls ->
            val urls = map[iconUrls.url]
            if (urls == null) {
                map[iconUrls.url] = mutableListOf(iconUrls.defaultUrl)
            } else
                map[iconUrls.url] = urls + iconUrls.defaultUrl

            map
        }
    }

    private fun getFloorInfos(
        currentBuilding: IndoorBuilding,
        materialPath: String,
    ) {
        floorInfosJob = viewModelScope.launch {
            // Shows the floors at once, highest ordinal first with empty icon maps, so the
            // selector is usable while the categories load.
            _state.update {
                it.copy(floorItemInfos = currentBuilding.floors?.sortedByDescending { floorInfo -> floorInfo.ordinal }
                    ?.map { floorInfo -> FloorItemInfo(floorInfo, emptyMap()) }
                    ?: emptyList())
            }
            val floorItemInfoListWithIconUrlList =
                categoryRepository.getPoiCategoriesInBuildingByFloor(
                    currentBuilding.buildingId,
                    currentBuilding.floors?.toList().orEmpty()
                ).getOrNull()
            // On failure the placeholder floors set above stay visible.
            if (floorItemInfoListWithIconUrlList == null) {
                sendNotLoading()
                return@launch
            }
            // Skips the write if the job was cancelled while the request ran.
            if (!isActive) return@launch
            _state.update {
                it.copy(floorItemInfos = toFloorItemInfos(
                    filter(floorItemInfoListWithIconUrlList), materialPath
                ))
            }
        }
    }

    private fun toFloorItemInfos(
        floorInfosWithIconUrlList: List<Pair<FloorInfo, List<String>>>,
        materialPath: String
    ): List<FloorItemInfo> {
        return if (floorInfosWithIconUrlList.isNotEmpty()) {
            floorInfosWithIconUrlList.map { (floorInfo, iconUrlList) ->
                FloorItemInfo(floorInfo, toMap(iconUrlList.toSet().map {
                    getIconUrls(it,
                        materialPath
                    )
                }))
            }
        } else emptyList()
    }

    fun fetchBuildingData(currentBuilding: IndoorBuilding?) {
        viewModelScope.launch {
            if (currentBuilding == null) {
                _state.update { it.copy(selectedBuilding = null) }
                return@launch
            }
            val selectedBuilding = _state.value.selectedBuilding
            // The same building is already selected, so the venue fetch is skipped.
            if (selectedBuilding != null && selectedBuilding.id == currentBuilding.buildingId) return@launch

            val venue =
                venueRepository.getVenueDetail(currentBuilding.venueId).getOrNull()
            val building =
                venue?.buildings?.firstOrNull { it.id == currentBuilding.buildingId }
            // Covers both a failed venue fetch and a venue without this building id; the previous
            // selection is kept.
            if (building == null) {
                sendNotLoading()
                return@launch
            }
            if (!isActive) return@launch
            _state.update { it.copy(selectedBuilding = building) }
        }
    }

    fun refreshFloorItemInfos(
        currentBuilding: IndoorBuilding?,
        materialPath: String
    ) {
        // Cancelling here stops this launcher coroutine and the one started by getFloorInfos. The
        // coroutine started by checkBuildingCountInVenue runs in viewModelScope and keeps running.
        refreshJob?.cancel()
        floorInfosJob?.cancel()

        refreshJob = viewModelScope.launch {
            if (currentBuilding == null) {
                // With no building, only the floor list is cleared; the building section flag and
                // the selection stay as they were.
                _state.update { it.copy(floorItemInfos = emptyList()) }
                return@launch
            }

            // Launches its own coroutine, so the floor fetch below starts without waiting for the
            // building count.
            checkBuildingCountInVenue(currentBuilding.venueId)

            getFloorInfos(currentBuilding, materialPath)
        }
    }

    /**
     * Sets the selection without a fetch; a later fetchBuildingData for the same building id then
     * returns early.
     */
    fun updateSelectedBuilding(building: Venue.Building) {
        viewModelScope.launch {
            if (!isActive) return@launch
            _state.update { it.copy(selectedBuilding = building) }
        }
    }
}
