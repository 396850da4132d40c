/*
 * Builds and caches the four crossing-marker map overlays whose ids appear in tunnelMarkerIds.
 * Each getter calls its init method, which decodes all three marker bitmaps again and creates its
 * overlay only on the first call. The general and major overlays share one toll bitmap, and the
 * two direction overlays use bitmaps chosen by Main.languageCode. Overlays are kept after
 * creation, so a later language change reaches only the KL overlay, because only its init assigns
 * the fresh bitmap again.
 */
package app.marker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.map.marker.Overlay
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.text.SharedHelpers

object TunnelMarkers {
    @JvmField
    val tunnelMarkerIds = listOf(
        "cross_harbour_tunnel",
        "cross_harbour_tunnel_major",
        "cross_harbour_tohk",
        "cross_harbour_toklr"
    )

    /**
     * Reading any of these overlays before its get or init method has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var crossHarbourTunnel: Overlay
    lateinit var crossHarbourTunnelMajor: Overlay
    lateinit var crossHarbourTunnelToHK: Overlay
    lateinit var crossHarbourTunnelToKL: Overlay

    /**
     * Replaced on every loadMarkerImages call, so these always hold the most recently decoded
     * images.
     */
    lateinit var crossHarbourTunnelMarkerImg: Bitmap
    lateinit var crossHarbourTunnelToHKMarkerImg: Bitmap
    lateinit var crossHarbourTunnelToKLMarkerImg: Bitmap

    fun getTunnelMarker(context: MainActivity): Overlay {
        initTunnelMarker(context)
        return crossHarbourTunnel
    }

    fun getTunnelMajorMarker(context: MainActivity): Overlay {
        initTunnelMajorMarker(context)
        return crossHarbourTunnelMajor
    }

    fun getTunnelToHKMarker(context: MainActivity): Overlay {
        initTunnelToHKMarker(context)
        return crossHarbourTunnelToHK
    }

    fun getTunnelToKLMarker(context: MainActivity): Overlay {
        initTunnelToKLMarker(context)
        return crossHarbourTunnelToKL
    }

    fun loadMarkerImages(activity: MainActivity) {
        // The marker edge is 30 dp in pixels, truncated by toInt; for example, a density of 2.0
        // gives 60 px and a density of 1.5 gives 45 px.
        val size = (30 * activity.resources.displayMetrics.density).toInt()
        crossHarbourTunnelMarkerImg = SharedHelpers.decodeScaledBitmap(activity, R.drawable.hketoll_icn, size, size, true)
        crossHarbourTunnelToHKMarkerImg = Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(activity.resources, if (Main.languageCode == "SC") R.drawable.whc_tohk_sc else R.drawable.whc_tohk_tc),
            size, size, true
        )
        crossHarbourTunnelToKLMarkerImg = Bitmap.createScaledBitmap(
            BitmapFactory.decodeResource(activity.resources, if (Main.languageCode == "SC") R.drawable.whc_tokl_sc else R.drawable.whc_tokl_tc),
            size, size, true
        )
    }

    fun initTunnelMajorMarker(context: MainActivity) {
        loadMarkerImages(context)
        // The isInitialized check creates each overlay once, so later calls keep the bitmap it was
        // created with.
        if (!::crossHarbourTunnelMajor.isInitialized) {
            crossHarbourTunnelMajor = Overlay("cross_harbour_tunnel_major", crossHarbourTunnelMarkerImg, ArrayList())
        }
    }

    fun initTunnelMarker(context: MainActivity) {
        loadMarkerImages(context)
        if (!::crossHarbourTunnel.isInitialized) {
            crossHarbourTunnel = Overlay("cross_harbour_tunnel", crossHarbourTunnelMarkerImg, ArrayList())
        }
    }

    fun initTunnelToHKMarker(context: MainActivity) {
        loadMarkerImages(context)
        if (!::crossHarbourTunnelToHK.isInitialized) {
            crossHarbourTunnelToHK = Overlay("cross_harbour_tohk", crossHarbourTunnelToHKMarkerImg, ArrayList())
        }
    }

    fun initTunnelToKLMarker(context: MainActivity) {
        loadMarkerImages(context)
        if (!::crossHarbourTunnelToKL.isInitialized) {
            crossHarbourTunnelToKL = Overlay("cross_harbour_toklr", crossHarbourTunnelToKLMarkerImg, ArrayList())
        }
        // Sets image and originalImage on every call, so this overlay follows the bitmap decoded
        // just above, for example after a language switch.
        if (::crossHarbourTunnelToKL.isInitialized) {
            crossHarbourTunnelToKL.image = crossHarbourTunnelToKLMarkerImg
            crossHarbourTunnelToKL.originalImage = crossHarbourTunnelToKLMarkerImg
        }
    }
}
