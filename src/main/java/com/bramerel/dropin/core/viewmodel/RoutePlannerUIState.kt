/*
 * Holds route planner screen state: candidate routes, each wrapping a PathDto with optional
 * selection text, a duration defaulting to zero seconds and a distance, plus an optional web
 * navigation URL.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

data class RoutePlannerUIState(
        val routes: List<Routes> = emptyList(),
        val goWebNavigationUrl: String? = null,
) {
    data class Routes(
            val path: PathDto,
            val selectedInfo: String? = null,
            val duration: Duration = 0.toDuration(DurationUnit.SECONDS),
            val distance: Double = 0.0,
    )
}
