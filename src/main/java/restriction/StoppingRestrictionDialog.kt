package restriction

import android.app.AlertDialog
import app.route.RouteInfo
import com.galbefen.MainActivity
import com.galbefen.R

/** The stopping restrictions of the road segments tapped on the map, one paragraph a segment. */
object StoppingRestrictionDialog {
    fun showStoppingRestrictionDialog(activity: MainActivity, result: ArrayList<Any>) {
        val segments = result.filterIsInstance<RouteInfo>()
        if (segments.isEmpty()) return
        val text = segments.joinToString("\n\n") { segment ->
            listOf(segment.type, segment.timeZone, segment.effectiveDay, segment.remarks)
                .filter { it.isNotEmpty() }
                .joinToString("\n")
        }
        AlertDialog.Builder(activity)
            .setTitle(R.string.map_layer_drive_restriction)
            .setMessage(text)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
