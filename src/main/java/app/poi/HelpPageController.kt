package app.poi

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.carpark3.ClickListener
import app.model2.CodedName
import app.model2.Place
import com.galbefen.MainActivity

/**
 * The sub-category page of a point-of-interest category: a back header with the category's name,
 * then the group headers ("H" rows) and sub-categories ("S" rows) in order. A tap on a
 * sub-category goes to the item listener; places holds the results of the chosen one.
 */
class HelpPageController(val activity: MainActivity) {
    val places = ArrayList<Place>()
    val mainLayout = Layout(activity)

    fun showSubCategories(items: ArrayList<CodedName>, title: String, itemClickListener: (CodedName) -> Unit) {
        val root = mainLayout.wayFinderPoiSubCategoryDialogView
        root.removeAllViews()
        val density = activity.resources.displayMetrics.density
        val padding = (12 * density).toInt()
        val header = TextView(activity)
        header.text = title
        header.textSize = 18f
        header.setPadding(padding, padding, padding, padding)
        header.setOnClickListener(ClickListener(17, this))
        root.addView(header)
        val list = LinearLayout(activity)
        list.orientation = LinearLayout.VERTICAL
        for (item in items) {
            val row = TextView(activity)
            row.text = item.name
            if (item.type == "H") {
                row.textSize = 16f
                row.setPadding(padding, padding, padding, padding / 2)
            } else {
                row.textSize = 14f
                row.setPadding(padding * 2, padding / 2, padding, padding / 2)
                row.setOnClickListener { itemClickListener(item) }
            }
            list.addView(row)
        }
        val scroll = ScrollView(activity)
        scroll.addView(list)
        root.addView(scroll, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
    }

    /** The page's views. */
    class Layout(context: Context) {
        val wayFinderPoiSubCategoryDialogView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            visibility = View.VISIBLE
        }
    }
}
