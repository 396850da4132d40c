/*
 * Declares venue lookups by name, by nearby coordinates within a distance, and by one or several
 * ids, plus a Boolean check for a venue at a given date-time string, each returned as a Result.
 */
package com.bramerel.dropin.core.data.remote.repository

import com.bramerel.dropin.core.data.remote.model.Venue

/**
 * Venue related API
 *
 */
interface VenueRepository {

    suspend fun searchVenueByName(name: String): Result<List<Venue>>

    suspend fun searchVenueNearby(lat: Double, lon: Double, distance: Double): Result<List<Venue>>

    suspend fun getVenueDetail(
        id: String
    ): Result<Venue>

    suspend fun getVenueDetails(ids: List<String>): Result<List<Venue>>

    suspend fun checkVenueRegionPHState(
        venueId: String,
        dateTime: String
    ): Result<Boolean>
}
