/*
 * Identifies an event within a venue by id, together with its name.
 */
package com.bramerel.dropin.core.beans

data class EventInfo(
    val eventId: String,
    val venueId: String,
    val eventName: String
)
