package com.bramerel.dropin.core.utils

import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

internal object BuildingLevelUtil {
    /**
     * Equatorial radius in kilometres. getDistance multiplies by 1000 to return metres.
     */
    private const val EARTH_RADIUS = 6378.137
    private const val SCREEN_WIDTH = 6
    /**
     * Multiplied by SCREEN_WIDTH these give span thresholds of 30, 60, 120, 240, 480, 900, 2100
     * and 4200 metres.
     */
    private val maxWidth = intArrayOf(5, 10, 20, 40, 80, 150, 350, 700)

    /**
     * Gets the straight line distance based on latitude and longitude.
     *
     * @param lat1 Latitude of the first point
     * @param lng1 Longitude of the first point
     * @param lat2 Latitude of the second point
     * @param lng2 Longitude of the second point
     * @return Distance in meters
     */
    private fun getDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        var radLat1 = rad(lat1)
        var radLat2 = rad(lat2)
        val a = radLat1 - radLat2

        val b = rad(lng1) - rad(lng2)

        // Haversine formula: s is the central angle between the two points, in radians.
        var s = 2 * asin(
            sqrt(
                sin(a / 2).pow(2) +
                        cos(radLat1) * cos(radLat2) * sin(b / 2).pow(2)
            )
        )
        s *= EARTH_RADIUS
        s *= 1000
        return s
    }

    /**
     * Converts a Bbox to LatLngBounds.
     */
    fun getBoundsByBBox(bbox: Bbox): LatLngBounds {
        // Mapbox from() takes north, east, south and west in that order.
        return LatLngBounds.from(
            bbox.getMaxLat(),
            bbox.getMaxLon(),
            bbox.getMinLat(),
            bbox.getMinLon()
        )
    }

    /**
     * Gets level value according to Bbox.
     */
    fun getLevelByBBox(bbox: Bbox): Double {
        // Width is measured along the northern edge and height along the eastern edge. The larger
        // of the two decides the level.
        val minX = getDistance(bbox.getMaxLat(), bbox.getMinLon(), bbox.getMaxLat(), bbox.getMaxLon())
        val minY = getDistance(bbox.getMinLat(), bbox.getMaxLon(), bbox.getMaxLat(), bbox.getMaxLon())
        val mapDistance = max(minX, minY)

        for (i in maxWidth.indices) {
            val scr = SCREEN_WIDTH * maxWidth[i]

            // The comparison is strict, so a span of exactly 30 m is handled at i = 1 and still
            // yields 20.5.
            if (scr > mapDistance) {
                if (i == 0) {
                    return 20.0 + 0.5f
                }

                // The fraction lies in (0, 1], so the result falls between 20.5 - i and 21.5 - i.
                // Example: a 100 m span first passes 120 at i = 2, giving 18 + 20/60 + 0.5 ≈
                // 18.83.
                val myLevel = (20 - i + (scr - mapDistance) / (SCREEN_WIDTH * (maxWidth[i] - maxWidth[i - 1])) + 0.5f).toDouble()
                return myLevel
            }
        }
        // Every span of 4200 m or more gets 0.5.
        return 0.0 + 0.5f
    }

    /**
     * Gets Bbox according to LatLng.
     */
    fun getPointsBBox(latLngList: List<LatLng>): Bbox {
        // Each bound starts at its opposite extreme so the first point sets all four. An empty
        // list leaves minLat above maxLat.
        var minLat = 90.0
        var minLon = 180.0
        var maxLat = -90.0
        var maxLon = -180.0
        for (latLng in latLngList) {
            if (latLng.latitude < minLat) minLat = latLng.latitude
            if (latLng.longitude < minLon) minLon = latLng.longitude
            if (latLng.latitude > maxLat) maxLat = latLng.latitude
            if (latLng.longitude > maxLon) maxLon = latLng.longitude
        }

        val bbox = Bbox()

        with(bbox) {
            this.minLat = minLat
            this.minLon = minLon
            this.maxLat = maxLat
            this.maxLon = maxLon
        }

        return bbox
    }

    /**
     * Converts the angle to the radian value.
     *
     * @param d Angle value
     * @return Radian value
     */
    private fun rad(d: Double): Double {
        return d * Math.PI / 180.0
    }
}
