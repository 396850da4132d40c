/*
 * Works out whether a place or event is open at a given Calendar time, loads map marker bitmaps,
 * and orders POIs and buildings for display. For a Poi, a closed business status wins first, then
 * dated special hours, then the opening-hours rule string, each step returning null when it cannot
 * decide. Times of day are compared as fractional hours (hour + minute / 60), and a range whose
 * end is earlier than its start gets 24 added so it runs past midnight. POI ordering groups by
 * building, orders buildings by name, then orders each group by floor ordinal.
 */
package com.bramerel.dropin.core.utils

import android.content.Context
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import coil.ImageLoader
import coil.request.ImageRequest
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.data.remote.model.Floor
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.event.EventDispatcher
import org.koin.core.context.GlobalContext
import java.text.Collator
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.regex.Pattern

// Week days repeated after Sunday so that a day range running past Sunday is one sub-list.
private val daysList = listOf("Mo", "Tu", "We", "Th", "Fr", "Sa", "Su", "Mo", "Tu", "We", "Th", "Fr", "Sa")

/**
 * Resolved from Koin when this file's top-level code is first used, so Koin must be started before
 * any function here is called.
 */
val eventDispatcher: EventDispatcher = GlobalContext.get().get()

/**
 * "close" is checked first, so "Temporarily closed" gives false and "Open now" gives true. A
 * string with neither word gives null, meaning unknown.
 */
fun String.checkBusinessStatus(): Boolean? {
    return contains("close", ignoreCase = true).let {
        if (it) false else if (contains("open", ignoreCase = true)) true else null
    }.also {
        "checkBusinessStatus $this --- result:$it".logD()
    }
}

/**
 * Returns null for an empty list, when no entry's dates contain the time, or when any entry fails
 * to parse.
 */
fun List<Poi.SpecialHours>.checkSpecialHours(calendar: Calendar): Boolean? {
    if (isEmpty()) return null

    try {
        this.forEach { item ->
            "checkSpecialHours $item".logD()
            val start = SimpleDateFormat("yyyy-MM-dd").parse(item.startDate)
            val end = SimpleDateFormat("yyyy-MM-dd").parse(item.endDate)
            "start:$start end:$end".logD()
            // Both checks are strict and dates parse to midnight, so a time on endDate is outside
            // the range.
            val isSpecialDay =
                calendar.time.after(start) && calendar.time.before(end)

            "isSpecialDay:$isSpecialDay".logD()
            if (isSpecialDay) {
                val h = calendar.get(Calendar.HOUR_OF_DAY)
                val m = calendar.get(Calendar.MINUTE)

                // A null hours value throws here, and the catch below turns that into null.
                item.hours!!.split(",").forEach { h1 ->
                    val times = h1.split("-")

                    val startTimes = times[0].split(":")
                        .map { t -> t.toInt() }
                        .let { times1 -> times1[0].toFloat() + times1[1].toFloat() / 60 }

                    // Example: "22:00-02:00" becomes 22..26.
                    val endTimes = times[1].split(":")
                        .map { t -> t.toInt() }
                        .let { times1 -> times1[0].toFloat() + times1[1].toFloat() / 60 }
                        .let { if (it < startTimes) it + 24 else it }

                    // At 01:30 against 22..26, 1.5 becomes 25.5 and is in range.
                    var currentTime = h + m.toFloat() / 60
                    if (currentTime < startTimes) {
                        currentTime += 24
                    }

                    "st:$startTimes et:$endTimes ct:$currentTime".logD()
                    val isInTime = currentTime in startTimes..endTimes

                    if (isInTime) return true
                }
                // The first entry covering the date decides, and later entries are not checked.
                return false
            }
        }
    } catch (e: Exception) {
        return null
    }

    return null
}

/**
 * If the first request yields no drawable, defaultUrl is tried. If both fail, checkNotNull throws
 * IllegalStateException.
 */
suspend fun IMapController.PointAnnotation.getBitmap(context: Context): Bitmap {
    val imageLoader = GlobalContext.get().get<ImageLoader>()

    var bitmap = ImageRequest.Builder(context)
        .data(markerUrl.url)
        .size(50)
        .build()
        .run { imageLoader.execute(this) }
        .drawable
        ?.toBitmap()

    if (bitmap == null) {
        bitmap = ImageRequest.Builder(context)
            .data(markerUrl.defaultUrl)
            .size(50)
            .build()
            .run { imageLoader.execute(this) }
            .drawable
            ?.toBitmap()
    }

    return checkNotNull(bitmap)
}

/**
 * Blank arguments and unparsable dates both end in IllegalArgumentException.
 */
fun getEventOpenStatus(
    startDate: String,
    endDate: String,
    startTime: String,
    endTime: String,
    calendar: Calendar
): Boolean {
    require(startDate.isNotBlank())
    require(endDate.isNotBlank())
    require(startTime.isNotBlank())
    require(endTime.isNotBlank())

    return try {
        val currentTime = calendar.time

        "getEventOpenStatus current:$currentTime".logD()

        val startDate = SimpleDateFormat("yyyy-MM-dd").parse(startDate)
        val endDate = SimpleDateFormat("yyyy-MM-dd").parse(endDate)
        // Setting the hour to 24 rolls the end to the next midnight, so the whole end day counts.
        endDate?.hours = 24

        "getEventOpenStatus startDate:$startDate endDate:$endDate".logD()

        val isInDate =
            currentTime == startDate || currentTime == endDate || currentTime.after(startDate) && currentTime.before(
                endDate
            )

        "getEventOpenStatus isInDate:$isInDate".logD()

        if (isInDate) {
            fun String.parseTime(): Float {
                return this.split(":").let { times ->
                    times[0].trim().toInt() + times[1].trim().toFloat() / 60
                }
            }

            val startTime = startTime.parseTime()
            val endTime = endTime.parseTime()
            // Unlike the other checks, the time range is used as given, with no wrap past
            // midnight.
            val currentTime = currentTime.hours + currentTime.minutes.toFloat() / 60
            val isInTime = currentTime in startTime..endTime

            "getEventOpenStatus startTime:$startTime endTime:$endTime currentTime:$currentTime isInTime:$isInTime".logD()
            isInTime
        } else {
            false
        }
    } catch (e: ParseException) {
        throw IllegalArgumentException(e)
    }
}

/**
 * If two floors share a code, the later put wins, so the higher ordinal is kept.
 */
fun getFloorOrdinalMap(floors: List<Floor>): Map<String, Int> = buildMap {
    // Every floor is kept. The map is filled in ascending ordinal order.
    floors.sortedBy { it.ordinal }
        .forEach { f ->
            put(f.code, f.ordinal)
        }
}

val DIConfig.NavigationMode.icon: Int
    get() = this.icon

/**
 * An "open" business status does not force true. Special hours override opening hours, which are
 * read only when special hours give null.
 */
fun Poi.getOpenStatus(isPHToday: Boolean, calendar: Calendar = Calendar.getInstance()): Boolean? {
    var status = businessStatus?.status?.checkBusinessStatus()
    if (status != null && !status) {
        return false
    }
    status = specialHours?.checkSpecialHours(calendar)
    if (status == null) {
        status = openingHours?.getOpenStatus(isPHToday, calendar)
    }
    return status
}

/**
 * A rule is "days hours", for example "Mo-Fr 10:00-22:00". A rule with no space throws, which the
 * caller turns into null.
 */
private fun String.matchOneRule(calendar: Calendar): Boolean {
    val isPH = contains("PH")
    val (days, hours) = split(" ")

    // Whether the matched time range started on the previous day.
    var isCrossDay = false

    // any stops at the first match, so isCrossDay then describes the matching range.
    val isTimeMatches = hours.split(",").any { h1 ->
        val timesStrList = h1.split("-")

        val startTimeList = timesStrList[0].split(":").map { it.toInt() }
        val endTimeList = timesStrList[1].split(":").map { it.toInt() }

        val startTime = startTimeList[0].toFloat() + startTimeList[1].toFloat() / 60
        val endTime = (endTimeList[0].toFloat() + endTimeList[1].toFloat() / 60)
            .let { if (it < startTime) it + 24 else it }

        var t1 = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE).toFloat() / 60

        // A time before the range start belongs to the previous day's range. This is why the day
        // chosen below is yesterday's.
        if (t1 < startTime) {
            isCrossDay = true
            t1 += 24
        } else {
            isCrossDay = false
        }

        t1 in startTime..endTime
    }

    // Holiday rules ignore their day part.
    if (isPH) {
        return isTimeMatches
    }

    if (!isTimeMatches) return false

    val day = when (calendar.get(Calendar.DAY_OF_WEEK)) {
        Calendar.MONDAY -> if (isCrossDay) "Su" else "Mo"
        Calendar.TUESDAY -> if (isCrossDay) "Mo" else "Tu"
        Calendar.WEDNESDAY -> if (isCrossDay) "Tu" else "We"
        Calendar.THURSDAY -> if (isCrossDay) "We" else "Th"
        Calendar.FRIDAY -> if (isCrossDay) "Th" else "Fr"
        Calendar.SATURDAY -> if (isCrossDay) "Fr" else "Sa"
        Calendar.SUNDAY -> if (isCrossDay) "Sa" else "Su"
        else -> throw IllegalArgumentException("Day is wrong:${calendar.get(Calendar.DAY_OF_WEEK)}")
    }

    // Example: "Sa-Tu" has start index 5, and the first "Tu" after it is at index 8, giving Sa,
    // Su, Mo, Tu. Single days must equal the day name exactly.
    return days.split(",").flatMap { d ->
        if (d.contains("-")) {
            val (startD, endD) = d.split("-")
            val startD1 = daysList.indexOfFirst { startD.contains(it) }
            // The end day is looked up after the start day so that ranges past Sunday wrap around.
            val endD1 = daysList.indices.firstOrNull { it > startD1 && endD.contains(daysList[it]) } ?: -1

            if (startD1 >= 0 && endD1 >= 0 && endD1 > startD1) {
                daysList.subList(startD1, endD1 + 1)
            } else {
                emptyList()
            }
        } else {
            listOf(d)
        }
    }.contains(day)
}

/**
 * Names are compared lower-cased, and null names sort first.
 */
fun List<Poi>.sortByAlphabet() = this.sortedWith { o1, o2 ->
    compareValues(
        o1.name.default?.lowercase(java.util.Locale.ROOT),
        o2.name.default?.lowercase(java.util.Locale.ROOT),
    )
}

/**
 * Throws if a POI's floor code is missing from the map.
 */
private fun List<Poi>.sortByFloorOrdinal(floorOrdinal: Map<String, Int>) = sortedWith { poi1, poi2 ->
    val o1 = floorOrdinal[poi1.floor]!!
    val o2 = floorOrdinal[poi2.floor]!!

    // Non-negative ordinals sort ascending and come before negative ones, which run from -1
    // downward. Example: 2, -3, 0, -1 becomes 0, 2, -1, -3.
    return@sortedWith if (o1 >= 0 && o2 >= 0) o1 - o2 else o2 - o1
}

/**
 * POIs are grouped by buildingId in first-seen order. Only groups whose id matches a venue
 * building are kept, and these are concatenated in building sort order.
 */
fun List<Poi>.sortByFloorOrdinalInVenue(venue: Venue): List<Poi> {
    val buildingPoi: MutableMap<String?, MutableList<Poi>> = linkedMapOf()
    this.forEach {
        buildingPoi.getOrPut(it.buildingId) { mutableListOf() }.add(it)
    }

    return buildingPoi.let { buildings ->
        venue.buildings.sort()
            .map { b -> Pair(b.id, getFloorOrdinalMap(b.floors)) }
            .mapNotNull { (id, fo) ->
                buildings[id]
                    ?.takeIf { it.isNotEmpty() }
                    ?.sortByFloorOrdinal(fo)
            }
            .fold(mutableListOf()) { acc, item -> acc.also { it.addAll(item) } }
    }
}

/**
 * Returns null for an empty string or on any parse failure.
 */
fun String.getOpenStatus(isPHToday: Boolean, calendar: Calendar = Calendar.getInstance()): Boolean? {
    return try {
        "getOpenStatus: $this".logD()
        if (isEmpty()) return null

        // "24/7" short-circuits unless today is a public holiday and a PH rule exists. In that
        // case the PH rules still decide.
        if (contains("24/7") && (!isPHToday || !contains("PH"))) {
            return true
        }

        val isPH = contains("PH")
        // PH and "off" may appear in different rules and still mark the holiday as closed.
        val isPHClose = isPH && contains("off", ignoreCase = true)

        if (isPHToday && isPHClose) {
            return false
        }

        // Rules are split on ";" and those containing PH are moved to the front.
        split(";")
            .sortedWith { s1, s2 ->
                when {
                    s1.contains("PH") -> -1
                    s2.contains("PH") -> 1
                    else -> 0
                }
            }
            .run {
                // On a holiday, only the first rule is checked, and it is a PH rule whenever one
                // exists.
                if (isPH && isPHToday) {
                    firstOrNull()?.matchOneRule(calendar)
                } else {
                    if (isPH && !isPHToday) {
                        // Outside holidays, the leading PH rule is skipped and any remaining rule
                        // may match.
                        drop(1)
                    } else {
                        this
                    }.any { rule ->
                        rule.matchOneRule(calendar)
                    }
                }
            }
    } catch (e: Exception) {
        "getOpenStatus failed: $this".logE(throwable = e)
        null
    }
}

/**
 * Same order of checks as for a Poi, but without special hours.
 */
fun Venue.getOpenStatus(isPHToday: Boolean, calendar: Calendar = Calendar.getInstance()): Boolean? {
    val status = businessStatus?.status?.checkBusinessStatus()
    if (status != null && !status) {
        return false
    }
    return openingHours?.getOpenStatus(isPHToday, calendar)
}

/**
 * Picks up to 13 random candidates, then sorts them by English name.
 */
fun randomShops(candidates: List<Poi>): List<Poi> {
    val min = minOf(candidates.size, 13)
    return candidates.shuffled().subList(0, min)
        .sortedWith { o1, o2 -> compareValues(o1.name.en, o2.name.en) }
}

fun List<Venue.Building>.sort(defaultBuildingId: String? = null): List<Venue.Building> {
    val collator = Collator.getInstance()
    return this.sortedWith { p1, p2 ->
        val matcher1 = Pattern.compile("\\d+").matcher(p1.getNameWithLocale())
        val matcher2 = Pattern.compile("\\d+").matcher(p2.getNameWithLocale())
        if (matcher1.find() && matcher2.find()) {
            matcher1.group().toInt() - matcher2.group().toInt()
        } else {
            collator.compare(
                p1.getNameWithLocale(),
                p2.getNameWithLocale(),
            )
        }
    }.let {
        // If the default building is found, it is moved to the front, and the rest keep their
        // sorted order.
        if (defaultBuildingId != null) {
            it.find { b -> b.id == defaultBuildingId }
                ?.let { b1 ->
                    it.toMutableList()
                        .apply {
                            remove(b1)
                            add(0, b1)
                        }
                }
                ?: it
        } else it
    }
}
