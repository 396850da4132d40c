/*
 * Loads one venue's buildings into a StateFlow for a selector screen. Unlike other screens, it
 * sends no loading or error signal.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.utils.sort
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BuildingSelectorViewModel(
    app: Application,
    private val venueRepository: VenueRepository
) : BaseViewModel(app) {

    private val _state = MutableStateFlow(BuildingSelectorUIState())
    val state: StateFlow<BuildingSelectorUIState> = _state

    /**
     * Stores the venue's buildings after sort. A failed or null fetch leaves the previous list in
     * place. Each call starts its own coroutine, so overlapping calls write in the order they
     * complete.
     */
    internal fun getBuildings(venueId: String) {
        viewModelScope.launch {
            venueRepository.getVenueDetail(venueId)
                .getOrNull()?.let { venue ->
                    _state.update { it.copy(buildings = venue.buildings.sort()) }
                }
        }
    }
}
