/*
 * Creates, on first use, one marker overlay for each of the two tunnel types, both using a marker
 * icon scaled to 30 dp. Callers go through getMajor or getTunnel, which build the overlay if
 * needed. The icon is decoded again on every call, but an overlay that already exists keeps the
 * bitmap it was created with.
 */
package app.tunnel

import android.graphics.Bitmap
import com.galbefen.MainActivity
import com.galbefen.R
import app.text.SharedHelpers
import app.map.marker.Overlay

object TunnelMarkers {
    val tunnelTypes = listOf("tunnel", "tunnel_major")

    lateinit var tunnelMajor: Overlay
    lateinit var tunnel: Overlay
    lateinit var markerIcon: Bitmap

    fun getMajor(context: MainActivity): Overlay {
        ensureTunnelMajor(context)

        return tunnelMajor
    }

    fun getTunnel(context: MainActivity): Overlay {
        ensureTunnel(context)

        return tunnel
    }

    fun ensureTunnelMajor(context: MainActivity) {
        // The marker icon is rebuilt on every call, even when the group already exists.
        loadMarkerIcon(context)
        if (::tunnelMajor.isInitialized) return
        // tunnelTypes[1] is "tunnel_major"; the new overlay takes the icon decoded in this call
        // and starts with an empty list.
        tunnelMajor = Overlay(tunnelTypes[1], markerIcon, ArrayList())
    }

    fun ensureTunnel(context: MainActivity) {
        loadMarkerIcon(context)
        if (::tunnel.isInitialized) return
        tunnel = Overlay(tunnelTypes[0], markerIcon, ArrayList())
    }

    fun loadMarkerIcon(context: MainActivity) {
        // 30 dp converted to pixels, so density 2.0 gives 60 and density 1.5 gives 45; toInt
        // truncates any fraction.
        val size = (30 * context.resources.displayMetrics.density).toInt()
        markerIcon = SharedHelpers.decodeScaledBitmap(context, R.drawable.hketoll_icn, size, size, true)
    }
}
