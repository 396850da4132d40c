/*
 * Base Android view model that keeps one UI event state, a loading flag plus an optional error
 * message, in a StateFlow that screens collect. Subclasses move it through sendLoading,
 * sendNotLoading and sendError, and the UI calls errorMessageShown after displaying an error. It
 * also holds a map controller assigned from outside and formats a Calendar taken from the Koin
 * container.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

import com.bramerel.dropin.api.interfaces.IMapController

import java.text.SimpleDateFormat
import java.util.Calendar

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

import org.koin.core.context.GlobalContext

abstract class BaseViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Starts with isLoading true, so collectors see a loading state until sendNotLoading runs.
     */
    private val _event = MutableStateFlow(UiEvent())
    val event: StateFlow<UiEvent> = _event
    var mapController: IMapController? = null

    data class UiEvent(
        val isLoading: Boolean = true,
        val errorMessage: String? = null
    )

    fun getString(id: Int): String {
        return getApplication<Application>().getString(id)
    }

    fun setTheMapController(iMapController: IMapController) {
        this.mapController = iMapController
    }

    /**
     *  Send loading event
     */
    fun sendLoading() {
        _event.update { it.copy(isLoading = true) }
    }

    /**
     * Send not loading event
     *
     */
    fun sendNotLoading(errorMessage: String? = null) {
        // The flag and the error are set in two separate updates, so a collector can see the
        // not-loading state before the error arrives.
        _event.update { it.copy(isLoading = false) }
        if (errorMessage != null) {
            sendError(errorMessage)
        }
    }

    /**
     * Send error event
     *
     */
    fun sendError(errorMessage: String) {
        _event.update { it.copy(errorMessage = errorMessage) }
    }

    /**
     * Error message shown
     *
     */
    fun errorMessageShown() {
        // Clearing is needed because StateFlow skips equal values, so sending the same message
        // again while it is still set would not emit.
        _event.update { it.copy(errorMessage = null) }
    }

    fun getDateTime(): String {
        // The current calendar is resolved from the dependency container
        val calendar = GlobalContext.get().get<Calendar>()
        // Formats with the default locale and never includes a time of day.
        return SimpleDateFormat("yyyy-MM-dd").format(calendar.time)
    }
}
