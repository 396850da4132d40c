package cyclectrl

import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.model2.Place
import com.galbefen.MainActivity

/**
 * The list of the places found for a point-of-interest category (kind 15): a back header with the
 * category's name, then each place's name and address. fromView is the page it was opened from.
 */
class CyclingController(val activity: MainActivity, val kind: Int) {
    private val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    var fromView = ""

    fun showPlaces(places: ArrayList<Place>, title: String, fromView: String) {
        this.fromView = fromView
        root.removeAllViews()
        val padding = (12 * activity.resources.displayMetrics.density).toInt()
        val header = TextView(activity)
        header.text = title
        header.textSize = 18f
        header.setPadding(padding, padding, padding, padding)
        header.setOnClickListener { activity.goBack() }
        root.addView(header)
        val list = LinearLayout(activity)
        list.orientation = LinearLayout.VERTICAL
        for (place in places) {
            val row = TextView(activity)
            row.text = place.name + "\n" + place.address
            row.textSize = 14f
            row.setPadding(padding, padding / 2, padding, padding / 2)
            list.addView(row)
        }
        val scroll = ScrollView(activity)
        scroll.addView(list)
        root.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    }

    fun getView(): View = root
}
