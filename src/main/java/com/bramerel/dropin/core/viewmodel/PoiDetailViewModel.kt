/*
 * Loads one POI and its building for the detail screen and publishes the results through a single
 * StateFlow of PoiDetailUIState. getBuildingInfo is the entry point: it fetches the POI,
 * dispatches a data-collection event and starts a separate event fetch, then fetches the region
 * holiday flag and building details. Once the building fetch succeeds, it writes POI, category
 * name, building and holiday flag in one state update and then saves a search history entry.
 * Events are written to the state on their own, so they may land before or after the rest.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application

import androidx.lifecycle.viewModelScope

import com.bramerel.dropin.core.data.db.DBRepository
import com.bramerel.dropin.core.data.db.SearchHistory
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.repository.BuildingRepository
import com.bramerel.dropin.core.data.remote.repository.CategoryRepository
import com.bramerel.dropin.core.data.remote.repository.EventRepository
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute
import com.bramerel.dropin.core.utils.eventDispatcher
import com.bramerel.dropin.core.utils.getNameWithLocale

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/** View model for the POI detail screen. */
class PoiDetailViewModel(
        application: Application,
        private val buildingRepository: BuildingRepository,
        private val poiRepository: PoiRepository,
        private val dbRepository: DBRepository,
        private val eventRepository: EventRepository,
        private val categoryRepository: CategoryRepository,
) : BaseViewModel(application) {
    /**
     * Assigned only after a successful POI fetch; the later `!!` reads follow that assignment in
     * the same coroutine.
     */
    private var poiInfo: Poi? = null

    private val _state = MutableStateFlow(PoiDetailUIState())
    val state: StateFlow<PoiDetailUIState> = _state

    /**
     * Runs in its own coroutine so a slow event lookup does not hold back the building data; on
     * failure the events in state stay as they were.
     */
    private fun getEvent(poiId: String) {
        viewModelScope.launch {
            eventRepository
                    .getEventByPoiId(poiId)
                    .getOrNull()
                    ?.let { event ->
                        if (isActive) {
                            // Null entries in the returned list are dropped before storing.
                            _state.update { it.copy(events = event.filterNotNull()) }
                        }
                    }
        }
    }

    private suspend fun saveHistory(poi: Poi, buildingName: String) {
        // The entry is keyed by poiId and timestamped with wall-clock milliseconds.
        dbRepository.insertSearchHistory(
                SearchHistory(
                        poiId = poi.poiId,
                        poi = poi,
                        buildingName = buildingName,
                        addTime = System.currentTimeMillis()
                )
        )
    }

    internal fun getBuildingInfo(target: PoiDetailRoute) {
        sendLoading()
        viewModelScope.launch {
            val poi = poiRepository.getRichPoiById(target.poiId)
            // On POI failure the error message goes to sendNotLoading and nothing is dispatched,
            // fetched or saved.
            poi.exceptionOrNull()?.let {
                sendNotLoading(it.message)
                return@launch
            }
            eventDispatcher.dispatchPoiDataCollection(poi.getOrThrow(), target.isFromWeb)
            poiInfo = poi.getOrThrow()
            getEvent(target.poiId)
            val eventDate = getDateTime()
            val buildingId = poiInfo!!.buildingId
            // A failed holiday check counts as not a holiday instead of stopping the load.
            val checkBuildingRegionPHState =
                    buildingRepository
                            .checkBuildingRegionPHState(buildingId, eventDate)
                            .getOrElse { false }
            val result = buildingRepository.getBuildingDetailById(buildingId)
            // On building failure the message is sent and the coroutine falls through without a
            // state update or history entry, though the event fetch may still update state.
            result.exceptionOrNull()?.let { sendNotLoading(it.message) }
            if (result.isSuccess) {
                val buildingInfo = result.getOrThrow()

                // Get categoryReadableName if poi has a category
                val categoryReadableName =
                        poiInfo
                                ?.defaultCategory
                                ?.let { categoryRepository.getDisplayNameForPoiScreen(it) }

                sendNotLoading()
                _state.update {
                    it.copy(
                            poiInfo = poiInfo,
                            categoryString = categoryReadableName,
                            buildingInfo = buildingInfo,
                            isPHToday = checkBuildingRegionPHState
                    )
                }
                // History is written only after the state update and only when the building fetch
                // succeeded.
                saveHistory(poiInfo!!, buildingInfo.getNameWithLocale())
            }
        }
    }
}
