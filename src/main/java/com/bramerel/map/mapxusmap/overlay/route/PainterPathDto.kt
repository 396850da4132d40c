/*
 * Converts a route-planning PathDto into drawable paragraphs. One pass over its instructions
 * groups consecutive instructions that share a floor, outdoor stretch or shuttle leg into a
 * Paragraph keyed by a derived string, and every waypoint opens its own paragraph. Each paragraph
 * gathers LatLng points sliced from the path coordinates by the instruction intervals, plus start
 * and end turning types and a line colour type. All work runs once from init, so keys, paragraphs
 * and venueKeyMap are filled when construction returns, and keys lists the paragraphs in route
 * order.
 */
package com.bramerel.map.mapxusmap.overlay.route

import com.mapbox.mapboxsdk.geometry.LatLng
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto

/**
 * 将[PathDto]转化为能绘制的结构
 */
class PainterPathDto(
    pathDto: PathDto,
    val startPoint: IndoorLatLng,
    val endPoint: IndoorLatLng,
    private val mutableKeys: MutableList<String> = mutableListOf(),
    /**
     * key -> venueId-ordinal，室外为 outdoor
     */
    private val mutableVenueKeyMap: MutableMap<String, String> = mutableMapOf(),
    private val mutableParagraphs: MutableMap<String, Paragraph> = mutableMapOf(),
) {

    init {
        dualWithPath(pathDto)
    }

    /**
     * Walks the instructions in order and keeps the current paragraph across iterations. Each
     * instruction either extends that paragraph or replaces it with a new one. Coordinate indexes
     * in dto.interval must lie inside pathDto.points.coordinates.
     */
    private fun dualWithPath(pathDto: PathDto) {

        val coordinates = pathDto.points.coordinates
        var paragraph: Paragraph? = null
        for (dto in pathDto.instructions) {
            // 每次都要重置
            var key: String
            // Empty on the first instruction unless the caller passed in a non-empty mutableKeys,
            // in which case grouping continues from that list's last key.
            val lastKey = mutableKeys.lastOrNull() ?: ""

            val floorId = dto.floorId ?: dto.floor
            // Indoor only when building, floor (floorId or floor), venue and ordinal are all
            // non-blank. The key then prefers floorId, else "buildingId-floor", e.g. "B2-3". Any
            // gap makes it "outdoor".
            key = if (!dto.buildingId.isNullOrBlank() && !floorId.isNullOrBlank() && !dto.venueId.isNullOrBlank() && !dto.ordinal.isNullOrBlank()) {
                dto.floorId ?: String.format("%s-%s", dto.buildingId, dto.floor)
            } else {
                "outdoor"
            }
            if (dto.sign in 104..107) {
                key = "ShuttleBus-$key"
            }
            if (dto.sign == 5) {
                key = "Waypoint-$key"
            }
            /**判断key是绑定上个key还是新开一个key*/
            if (lastKey.isBlank() || !lastKey.startsWith(key) || dto.sign == 5) {
                // New group: numbered by how many existing keys start with the base key. For
                // example, with keys [outdoor, F1], a new outdoor instruction becomes "outdoor-1".
                // Otherwise the instruction reuses the last key and joins its paragraph.
                val occurrenceCount = mutableKeys.count {
                    it.startsWith(key)
                }
                key = if (occurrenceCount == 0) key else "$key-$occurrenceCount"
            } else {
                key = lastKey
            }
            // Shuttle keys built from outdoor also contain "outdoor", so they map to "outdoor"
            // too.
            if ((key).contains("outdoor", true)) {
                mutableVenueKeyMap[key] = "outdoor"
            } else {
                mutableVenueKeyMap[key] = String.format("%s-%s", dto.venueId, dto.ordinal)
            }
            // A new paragraph starts on a key change, and always for a waypoint even if the key
            // matched.
            if (lastKey != key || dto.sign == 5) {


                val lastParagraph = paragraphs[lastKey]
                paragraph = Paragraph(
                    key,
                    venueId = dto.venueId,
                    buildingId = dto.buildingId,
                    floor = dto.floor,
                    floorId = dto.floorId,
                    ordinal = dto.ordinal,
                )

                // Gate and waypoint signs mark both sides of the boundary. Other signs inherit the
                // previous paragraph's end type, or use StartEndPoint for the first paragraph.
                when (dto.sign) {
                    200, 201 -> {
                        paragraph.startPointType = ParagraphTurningType.BuildingGate
                        lastParagraph?.endPointType = ParagraphTurningType.BuildingGate
                    }
                    5 -> {
                        paragraph.startPointType = ParagraphTurningType.Waypoint
                        lastParagraph?.endPointType = ParagraphTurningType.Waypoint
                    }
                    else -> {
                        if (lastParagraph != null) {
                            paragraph.startPointType = lastParagraph.endPointType
                        } else {
                            paragraph.startPointType = ParagraphTurningType.StartEndPoint
                        }
                    }
                }
                // The key was just passed into the Paragraph constructor, so it is present here.
                mutableParagraphs[paragraph.key!!] = paragraph
                mutableKeys.add(key)
            }
            // 线条颜色：0 室外，1 室内，2 接驳车
            if (dto.sign in 104..107) {
                // Set on every instruction, so the last instruction in a paragraph decides its
                // colour.
                paragraph?.lineColorType = 2
            } else if (key.contains("outdoor", true)) {
                paragraph?.lineColorType = 0
            } else {
                paragraph?.lineColorType = 1
            }

            // Signs 100 and -100 mark a floor change up or down. These instructions set the end
            // type instead of adding their whole interval.
            if (paragraph != null && dto.sign == -100 || dto.sign == 100) {
                val type = dto.type
                // Checked in this order and the first substring match wins. A type matching none
                // leaves the end type unchanged.
                when {
                    type.contains("elevator", true) -> {
                        if (dto.sign == 100) {
                            paragraph!!.endPointType = ParagraphTurningType.ElevatorUp
                        } else if (dto.sign == -100) {
                            paragraph!!.endPointType = ParagraphTurningType.ElevatorDown
                        }
                    }
                    type.contains("escalator", true) -> {
                        if (dto.sign == 100) {
                            paragraph!!.endPointType = ParagraphTurningType.EscalatorUp
                        } else if (dto.sign == -100) {
                            paragraph!!.endPointType = ParagraphTurningType.EscalatorDown
                        }
                    }
                    type.contains("ramp", true) -> {
                        if (dto.sign == 100) {
                            paragraph!!.endPointType = ParagraphTurningType.RampUp
                        } else if (dto.sign == -100) {
                            paragraph!!.endPointType = ParagraphTurningType.RampDown
                        }
                    }
                    type.contains("stairs", true) -> {
                        if (dto.sign == 100) {
                            paragraph!!.endPointType = ParagraphTurningType.StairsUp
                        } else if (dto.sign == -100) {
                            paragraph!!.endPointType = ParagraphTurningType.StairsDown
                        }
                    }
                }
                val points = paragraph?.points
                // 楼层转换：段内还没有点时，先加入该指令的起点
                if (points != null && points.isEmpty()) {
                    // Coordinate pairs hold longitude at index 0 and latitude at index 1, so they
                    // are swapped into LatLng's latitude-first order.
                    points.add(LatLng(coordinates[dto.interval[0]][1], coordinates[dto.interval[0]][0]))
                }
            }else{
                //其他情况，直接添加
                when (dto.sign) {
                    // Gate, end-point (4) and waypoint signs set the end type. Other signs only
                    // add points.
                    200, 201 -> {
                        paragraph?.endPointType = ParagraphTurningType.BuildingGate
                    }
                    4 -> {
                        paragraph?.endPointType = ParagraphTurningType.StartEndPoint
                    }
                    5 -> {
                        paragraph?.endPointType = ParagraphTurningType.Waypoint
                    }
                }

                val interval = dto.interval
                fun calculateLatLng(): List<LatLng> {
                    val latLngList = mutableListOf<LatLng>()
                    // The range is inclusive at both ends, so interval [3, 5] adds coordinates 3,
                    // 4 and 5.
                    for (i in interval[0]..interval[1]) {
                        latLngList.add(
                            LatLng(
                                coordinates[i][1],
                                coordinates[i][0]
                            )
                        )
                    }
                    return latLngList
                }
                paragraph?.points?.addAll(calculateLatLng())
            }

        }
    }

    /**
     * These return the backing collections under read-only types, so they show any later change to
     * them.
     */
    val keys: List<String>
        get() = mutableKeys

    val paragraphs: Map<String, Paragraph>
        get() = mutableParagraphs

    val venueKeyMap: Map<String, String>
        get() = mutableVenueKeyMap

    /**
     * Prints each collection twice, once through its mutable field and once through its read-only
     * view.
     */
    override fun toString(): String {
        return "PainterPathDto(startPoint=$startPoint, endPoint=$endPoint, mutableKeys=$mutableKeys, mutableVenueKeyMap=$mutableVenueKeyMap, mutableParagraphs=$mutableParagraphs, keys=$keys, paragraphs=$paragraphs, venueKeyMap=$venueKeyMap)"
    }


}
