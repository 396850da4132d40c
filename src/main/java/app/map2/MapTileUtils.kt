/*
 * Converts between latitude/longitude and fractional Mercator tile coordinates, rotates points,
 * and measures planar and great-circle distances. It also clamps positions to bounds read from
 * BoundsData. Both clamp functions record their bounds as crash-report keys through
 * BoundsKeyLogger before clamping, and they throw if any bound is missing.
 */
package app.map2

import app.analytics.AnalyticsTracker
import app.bounds.BoundsData
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asinh
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.sqrt
import kotlin.math.tan

object MapTileUtils {
    const val latOffset = -0.000231
    const val lngOffset = 0.000046
    val mapProvider = AnalyticsTracker.getInstance()
    /**
     * Attribution text keyed by language code "EN", "TC" and "SC".
     */
    val attributions = mapOf("EN" to "©Map from Lands Department", "TC" to "©地圖由地政總署提供", "SC" to "©地图由地政总署提供")

    /**
     * Returns (lat, lng) with n = 2^zoom tiles per axis, inverting latLngToTile before its
     * clamping; e.g. x = n/2 and y = n/2 give (0.0, 0.0).
     */
    fun tileToLatLng(x: Double, y: Double, zoom: Int): Pair<Double, Double> {
        val n = 2.0.pow(zoom)
        return Pair(
            Math.toDegrees(atan(sinh((1 - 2 * y / n) * PI))),
            x / n * 360.0 - 180.0
        )
    }

    /**
     * forward = false rotates by +angle and forward = true by -angle; e.g. (1, 0) at 90 degrees
     * gives about (0, 1) when not forward and (0, -1) when forward.
     */
    fun rotatePoint(
        x: Float,
        y: Float,
        angle: Float,
        forward: Boolean
    ): Pair<Float, Float> {
        val rad = Math.toRadians(angle.toDouble())
        return if (!forward) {
            val cosVal = cos(rad)
            val sinVal = sin(rad)
            Pair((x * cosVal - y * sinVal).toFloat(), (y * cosVal + x * sinVal).toFloat())
        } else {
            val cosVal = cos(rad)
            val sinVal = sin(rad)
            Pair((x * cosVal + y * sinVal).toFloat(), (-x * sinVal + y * cosVal).toFloat())
        }
    }

    /**
     * Straight-line distance between two points; e.g. (0, 0) and (3, 4) give 5.
     */
    fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        return kotlin.math.hypot((x1 - x2).toDouble(), (y1 - y2).toDouble()).toFloat()
    }

    /**
     * Returns fractional (x, y) tiles; e.g. at zoom 1 (n = 2), lat 0 and lng 0 give (1.0, 1.0),
     * and lng 180 gives tx = 2.0, which is clamped to 1.0.
     */
    fun latLngToTile(lat: Double, lng: Double, zoom: Int): Pair<Double, Double> {
        val n = 2.0.pow(zoom)
        var tx = (lng + 180) / 360 * n
        var ty = (1.0 - asinh(tan(Math.toRadians(lat))) / PI) / 2 * n
        // keep the tile inside [0, n)
        if (tx < 0.0) {
            tx = 0.0
        }
        // A value at or past n becomes n - 1, the start of the last tile, not a value just below
        // n.
        if (tx >= n) {
            tx = n - 1.0
        }
        if (ty < 0.0) {
            ty = 0.0
        }
        if (ty >= n) {
            ty = n - 1.0
        }
        return Pair(tx, ty)
    }


    /**
     * Compares each angle and its complement (90 - angle) in all four pairings and keeps the
     * smallest gap; e.g. 10 and 80 give 0 because 80 is the complement of 10. If the gap is above
     * 45, the sum a1 + a2 is also taken as a candidate.
     */
    fun minAxisDistance(a1: Float, a2: Float): Float {
        val c1 = 90f - a1
        val c2 = 90f - a2
        val d00 = abs(a1 - a2)
        val d01 = abs(a1 - c2)
        val d10 = abs(c1 - a2)
        val d11 = abs(c1 - c2)
        val minDist = min(min(d00, d01), min(d10, d11))
        return if (minDist > 45f) {
            min(minDist, a1 + a2)
        } else {
            minDist
        }
    }

    /**
     * lat is clamped with the zoom level's x bounds and lng with its y bounds. A missing zoom
     * entry or key throws NullPointerException at the !! checks.
     */
    fun clampToZoomBounds(lat: Double, lng: Double, zoom: Int): Pair<Double, Double> {
        val zoomBounds = BoundsData.zoomBounds[zoom]
        val maxX = zoomBounds?.get("max")?.get("x")!!
        val maxY = zoomBounds?.get("max")?.get("y")!!
        val minX = zoomBounds?.get("min")?.get("x")!!
        val minY = zoomBounds?.get("min")?.get("y")!!
        AnalyticsTracker.setCustomKeys(mapProvider, BoundsKeyLogger(maxX, maxY, minX, minY, 0))
        // e.g. a lat above maxX returns maxX, while a lat already inside [minX, maxX] is returned
        // unchanged.
        return Pair(min(max(lat, minX), maxX), min(max(lng, minY), maxY))
    }

    /**
     * Clamps into the map-wide lat/lng box from BoundsData.mapBounds, with the same !! failure on
     * any missing key.
     */
    fun clampToMapBounds(lat: Double, lng: Double): Pair<Double, Double> {
        val maxLat = BoundsData.mapBounds["max"]?.get("lat")!!
        val maxLng = BoundsData.mapBounds["max"]?.get("lng")!!
        val minLat = BoundsData.mapBounds["min"]?.get("lat")!!
        val minLng = BoundsData.mapBounds["min"]?.get("lng")!!
        AnalyticsTracker.setCustomKeys(mapProvider, BoundsKeyLogger(maxLat, maxLng, minLat, minLng, 1))
        return Pair(min(max(lat, minLat), maxLat), min(max(lng, minLng), maxLng))
    }

    /**
     * Haversine formula: the central angle 2·atan2(√a, √(1 − a)) is multiplied by 6378137, and i =
     * 2 serves as both halving divisor and squaring exponent; e.g. a 1-degree latitude change at
     * the same longitude gives about 111319.5.
     */
    fun haversineDistance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val dLat = Math.toRadians(lat2) - Math.toRadians(lat1)
        val dLng = Math.toRadians(lng2 - lng1)
        val i = 2.0
        val a = sin(dLat / i).pow(i) + cos(Math.toRadians(lat1)) *
                cos(Math.toRadians(lat2)) *
                sin(dLng / i).pow(i)
        return 6378137 * (2 * atan2(sqrt(a), sqrt(1 - a)))
    }
}
