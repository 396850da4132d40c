package app.wayfinder

import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Views of R.layout.way_finder_view, in the order WayFinderController.open looks them up:
 * header, map menu, map, menu, the category list, the POI list and the root.
 */
class WayFinderViewBinding(
    val b: LinearLayout,
    val c: LinearLayout,
    val d: LinearLayout,
    val e: LinearLayout,
    val f: RecyclerView,
    val g: RecyclerView,
    val h: LinearLayout
)
