package com.bramerel.map.mapxusmap.overlay.utils

import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto

object FeatureUtils {
    /**
     * The coordinates ([lon, lat]) an instruction covers: those from the first to the last index of
     * its interval, both included and clipped to the path.
     */
    fun getCurrentInstructionCoordinates(
        instruction: InstructionDto,
        coordinatesArray: Array<DoubleArray>,
    ): List<DoubleArray> {
        val from = instruction.interval[0].coerceIn(0, coordinatesArray.lastIndex)
        val to = instruction.interval[1].coerceIn(from, coordinatesArray.lastIndex)
        return coordinatesArray.slice(from..to)
    }
}
