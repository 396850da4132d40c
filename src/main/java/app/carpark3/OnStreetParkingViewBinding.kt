package app.carpark3

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Views of R.layout.on_street_parking_view, given in the order OnStreetParkingView looks them up.
 * The short names are the ones its code reads: b header, c map, d search label, e search "go"
 * button, f search icon, g search bar, h root.
 */
class OnStreetParkingViewBinding(
    val bottomContainer: LinearLayout,
    val filterContainer: LinearLayout,
    val fullMapView: LinearLayout,
    val b: LinearLayout,
    val mapFab: LinearLayout,
    val c: LinearLayout,
    val e: LinearLayout,
    val f: ImageView,
    val d: TextView,
    val g: LinearLayout,
    val h: LinearLayout,
    val weatherContainer: LinearLayout
)
