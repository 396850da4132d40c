/*
 * Wraps a PathDto and, at construction, cuts its coordinate line into BramerelLineSegment pieces
 * grouped by floor key, which is the floor id or the outdoor key. Each instruction's own segments
 * are stored under its key, along with the segments of an adjacent instruction whose sign is -100
 * or 100. It also maps building-floor names to floor keys and keeps the path's last point.
 * Segments are then read by floor key or by instruction index.
 */
package com.bramerel.map.mapxusmap.overlay.navi

import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants
import com.bramerel.map.mapxusmap.overlay.model.BramerelLineSegment
import com.bramerel.map.mapxusmap.overlay.utils.FeatureUtils

/**
 * The pathDto must have at least one coordinate, because init calls last() on that array, which
 * throws on an empty array.
 */
class NavigationPathDto(val pathDto: PathDto) {

    companion object {
        /**
         * Null, empty or blank ids fall back to OUTDOOR_KEY, so "  " gives "outdoor" while "F2"
         * stays "F2".
         */
        @JvmStatic
        fun generateKeyUsingFloorId(floorId: String?) =
            floorId.takeIf { !it.isNullOrBlank() } ?: WalkRouteOverlayConstants.OUTDOOR_KEY

        @JvmStatic
            fun generateKeyUsingBuildingIdAndFloor(buildingId: String?, floorName: String?): String {
            // Both parts must be non-blank: ("b1", "L2") gives "b1-L2", but ("b1", null) gives
            // OUTDOOR_KEY.
            return if (!buildingId.isNullOrBlank() && !floorName.isNullOrBlank()) {
                "${buildingId}-${floorName}"
            } else WalkRouteOverlayConstants.OUTDOOR_KEY
        }
    }

    /**
     * Map stored all line segment
     * outdoor = "outdoor", indoor =  "${floorId}"
     */
    private val lineSegmentMaps: MutableMap<String, List<BramerelLineSegment>> = mutableMapOf()

    /**
     * Stored the outdoor floor and all indoor floors
     * outdoor = "outdoor", indoor = "${buildingId}-${floor}"
     */
    val floorNameMap: MutableMap<String, String> = mutableMapOf(WalkRouteOverlayConstants.OUTDOOR_KEY to WalkRouteOverlayConstants.OUTDOOR_KEY)

    val endPoint: LatLng

    init {
        val indoorPoints = pathDto.indoorPoints
        indoorPoints.lastOrNull()
        val instructions = pathDto.instructions
        val coordinatesArray = pathDto.points.coordinates

        // Coordinates are [longitude, latitude] pairs, so index 1 becomes latitude.
        this.endPoint = LatLng(coordinatesArray.last()[1], coordinatesArray.last()[0])

        for (i: Int in instructions.indices) {
            val currentInstruction = instructions[i]
            val floorKey = generateKeyUsingFloorId(currentInstruction.floorId)

            // This runs only when floor is non-null, and a later instruction with the same
            // building and floor overwrites the earlier entry.
            currentInstruction.floor?.run {
                floorNameMap[generateKeyUsingBuildingIdAndFloor(currentInstruction.buildingId, currentInstruction.floor)] =
                    floorKey
            }

            var previousLineSegments: List<BramerelLineSegment> = mutableListOf()
            if (i - 1 in instructions.indices) {
                val previousInstruction = instructions[i - 1]
                // The preceding neighbor's segments keep index i - 1 but are also stored under
                // this instruction's floor key; both branches do the same work.
                if (previousInstruction.sign != null && previousInstruction.sign == -100) {
                    previousLineSegments =
                        breakUpLineSegmentWithInstruction(previousInstruction, i - 1, coordinatesArray)
                } else if (previousInstruction.sign != null && previousInstruction.sign == 100) {
                    previousLineSegments =
                        breakUpLineSegmentWithInstruction(previousInstruction, i - 1, coordinatesArray)
                }
            }

            val lineSegments =
                breakUpLineSegmentWithInstruction(currentInstruction, i, coordinatesArray)

            var nextLineSegments: List<BramerelLineSegment> = mutableListOf()
            if (i + 1 in instructions.indices) {
                val nextInstruction = instructions[i + 1]
                if (nextInstruction.sign != null && nextInstruction.sign == -100) {
                    nextLineSegments =
                        breakUpLineSegmentWithInstruction(nextInstruction, i + 1, coordinatesArray)
                } else if (nextInstruction.sign != null && nextInstruction.sign == 100) {
                    nextLineSegments =
                        breakUpLineSegmentWithInstruction(nextInstruction, i + 1, coordinatesArray)
                }
            }

            // break Up line segments and add previous next line segments
            val currentLineSegments = lineSegmentMaps[floorKey]?.toMutableList() ?: mutableListOf()

            currentLineSegments.addAll(previousLineSegments)
            currentLineSegments.addAll(lineSegments)
            currentLineSegments.addAll(nextLineSegments)

            lineSegmentMaps[floorKey] = currentLineSegments
        }
    }

    /**
     * Break up line segment with instruction to LineSegments lines
     *
     * @param instruction
     * @param index the index of the instruction in the instructions
     * @param coordinatesArray
     * @return
     */
    private fun breakUpLineSegmentWithInstruction(
        instruction: InstructionDto,
        index: Int,
        coordinatesArray: Array<DoubleArray>
    ): List<BramerelLineSegment> {
        if (coordinatesArray.isEmpty())
            return mutableListOf()

        val currentInstructionCoordinates =
            FeatureUtils.getCurrentInstructionCoordinates(instruction, coordinatesArray)

        // A single coordinate becomes one zero-length segment, for which
        // projectionFactorOfThePoint returns 0.0.
        if (currentInstructionCoordinates.size == 1) {
            val coordinate = currentInstructionCoordinates[0]
            val latLng = LatLng(coordinate[1], coordinate[0])
            return listOf(BramerelLineSegment(latLng, latLng,  index))
        }

        // n coordinates yield n - 1 segments joining consecutive points: A, B, C give A→B and B→C,
        // and no coordinates give an empty list.
        val startCoordinates = mutableListOf<DoubleArray>()
        currentInstructionCoordinates.forEachIndexed { coordinateIndex, coordinate ->
            if (coordinateIndex + 1 < currentInstructionCoordinates.size) {
                startCoordinates.add(coordinate)
            }
        }
        return mutableListOf<BramerelLineSegment>().also {
            startCoordinates.forEachIndexed { coordinateIndex, startCoordinate ->
                //convert to latlng
                val latLngStart = LatLng(startCoordinate[1], startCoordinate[0])

                val nextCoordinate = currentInstructionCoordinates[coordinateIndex + 1]
                val latLngEnd = LatLng(nextCoordinate[1], nextCoordinate[0])

                it.add(BramerelLineSegment(latLngStart, latLngEnd,  index))
            }
        }
    }

    /**
     * Gets all the line segments with given instructionIndex
     *
     * @param instructionIndex
     * @return
     */
    fun getLineSegmentWithInstructionIndex(instructionIndex: Int): MutableList<BramerelLineSegment> {
        // Scans every floor's list in the map's insertion order; because copied neighbor segments
        // keep their own index, one segment can appear more than once.
        val lineSegments = mutableListOf<BramerelLineSegment>()
        lineSegmentMaps.onEach {
            it.value.onEach { lineSegment ->
                if (lineSegment.instructionIndex == instructionIndex) {
                    lineSegments.add(lineSegment)
                }
            }
        }
        return lineSegments
    }

    /**
     * Keys are floor ids or OUTDOOR_KEY, which are the values of floorNameMap rather than its
     * keys; an unknown key returns null.
     */
    fun getlineSegmentWithKey(key: String): List<BramerelLineSegment>? {
        return lineSegmentMaps[key]
    }
}
