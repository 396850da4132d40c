package markers

import android.graphics.Bitmap
import app.map.marker.Marker
import app.map.marker.Overlay

/** A marker layer whose tap area reaches [padding] pixels beyond its images. */
class PaddedMarkerIcon(type: String, image: Bitmap, markers: ArrayList<Marker>, val padding: Float) :
    Overlay(type, image, markers)
