/*
 * Builds a grid of route cells inside a given ViewGroup, one cell for each map in the data list.
 * populateGrid clears the target and creates a GridLayout of one to three columns. It then refills
 * the shared childViewPool with fresh cells, and pads, sizes, labels and wires each cell. The grid
 * is added to the target last. screenName, set by the caller, decides which click listener the
 * cells get.
 */
package ui.routegrid

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.net.HttpRequest
import app.transport.ActionClickListener
import app.ui2.MultiActionClickListener
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.R
import kotlin.TypeCastException
import kotlin.math.roundToInt

class RouteGrid(val context: Context) {

    /**
     * Checked against MyLiveTrafficConditionsView when cells are wired; any other value, including
     * the empty default, gives cells an ActionClickListener.
     */
    var screenName: String = ""

    companion object {
        /**
         * Held in the companion object, so every RouteGrid shares it; each populateGrid call
         * clears and refills it.
         */
        var childViewPool = ArrayList<LinearLayout>()
        /**
         * Uses two columns, an empty type and no callback; the default hiddenField hides child 0,
         * the top label.
         */
        fun populateGridWithDefaults(grid: RouteGrid, targetViewGroup: ScrollView, data: ArrayList<HashMap<String, String>>, hiddenField: IntArray = intArrayOf(0), imageScale: Double = 1.0) {
            grid.populateGrid(targetViewGroup, data, 2, hiddenField, imageScale, "", null)
        }
    }

    fun populateGrid(targetViewGroup: ViewGroup, data: ArrayList<HashMap<String, String>>, columnCount: Int, hiddenField: IntArray, imageScale: Double, type:String, clickListener:((String)->Unit)?) {
        targetViewGroup.removeAllViews()
        val layout = GridLayout(context)
        layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.isNestedScrollingEnabled = false
        // Clamped to the range 1..3, so 0 becomes 1 and 5 becomes 3; the image height below still
        // uses the unclamped columnCount.
        layout.columnCount = minOf(maxOf(columnCount, 1), 3)
        // Converted from dp to pixels: at density 2.0, gap is 8 px and cellGap is 24 px.
        val gap = (4 * context.resources.displayMetrics.density).roundToInt()
        val cellGap = (12 * context.resources.displayMetrics.density).roundToInt()

        // Each cell is a vertical stack of text, image and text.
        childViewPool.clear()
        // The pool was just cleared, so for non-empty data this builds exactly data.size new
        // cells.
        if (data.size > childViewPool.size) {
            for (rowCount in childViewPool.size until data.size) {
                val imageGap = (4 * context.resources.displayMetrics.density).roundToInt()
                val childView = LinearLayout(context)
                childView.orientation = LinearLayout.VERTICAL
                childView.gravity = Gravity.TOP
                val proximityTextView = TextView(context)
                proximityTextView.setTextColor(UiHelper.getColorResource(context, 6))
                proximityTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
                // getDimension returns pixels, and dividing by density turns that into dp-sized
                // units for the textSize setter, which reads them as sp; Main.fontAdjust scales
                // the result.
                proximityTextView.textSize = context.resources.getDimension(R.dimen.font_size_tiny_small) * Main.fontAdjust / context.resources.displayMetrics.density
                proximityTextView.setPadding(0, imageGap, 0, 0)
                proximityTextView.contentDescription = null
                proximityTextView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                val routeImageView = ImageView(context)
                routeImageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
                routeImageView.adjustViewBounds = true
                routeImageView.contentDescription = null
                routeImageView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                val proximityTextView2 = TextView(context)
                proximityTextView2.setTextColor(UiHelper.getColorResource(context, 6))
                proximityTextView2.textAlignment = View.TEXT_ALIGNMENT_CENTER
                proximityTextView2.textSize = context.resources.getDimension(R.dimen.font_size_tiny_small) * Main.fontAdjust / context.resources.displayMetrics.density
                proximityTextView2.setPadding(0, imageGap, 0, 0)
                proximityTextView2.contentDescription = null
                proximityTextView2.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                childView.addView(proximityTextView, 0)
                childView.addView(routeImageView, 1)
                childView.addView(proximityTextView2, 2)
                childViewPool.add(childView)
            }
        }

        // Running index into data, used both to pick the pooled cell and to work out the cell's
        // column.
        var colCount = 0
        for (e in data) {
            val routeId: String = e["id"]!!
            val routeName: String = e["name"]!!
            val routeUrl: String = e["url"]!!
            val row = childViewPool[colCount]
            if (layout.columnCount>1) {
                // Outer columns get the full gap on their inner side only, and middle columns get
                // half the gap on each side. For example, with 3 columns index 4 falls in column 1
                // and gets gap/2 on both sides.
                if (colCount % layout.columnCount == 0) {
                    row.setPadding(0, 0, gap, cellGap)
                } else if (colCount % layout.columnCount == layout.columnCount - 1) {
                    row.setPadding(gap, 0, 0, cellGap)
                } else {
                    row.setPadding(gap/2, 0, gap/2, cellGap)
                }
            } else {
                row.setPadding(0, 0, 0, cellGap)
            }

            try {
                if (row.parent != null) {
                    (row.parent as GridLayout).removeAllViews()
                }
            } catch (ex: TypeCastException) {
                UiHelper.logDebug("Exception = $ex")
            } finally {
                val childLayoutParam = GridLayout.LayoutParams(
                        GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL),
                        GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f))
                // Width 0 with column weight 1 makes the columns split the grid's width evenly.
                childLayoutParam.width = 0
                childLayoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT
                childLayoutParam.setGravity(Gravity.TOP)
                (row.getChildAt(0) as TextView).layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val routeImageView = (row.getChildAt(1) as ImageView)
                routeImageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // Max image height is (screen width × imageScale − gaps between columns) /
                // columnCount. For example, with 1080 px, scale 1.0, gap 8 and 2 columns: (1080 −
                // 8) / 2 = 536 px.
                val heightRatio = context.resources.displayMetrics.widthPixels * imageScale
                val heightSpace = (columnCount -1) * gap
                val imageHeight = (heightRatio - heightSpace) / columnCount
                routeImageView.maxHeight = imageHeight.toInt()

                (row.getChildAt(2) as TextView).layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                row.layoutParams = childLayoutParam
                layout.addView(row)
            }
            for (i in 0..2) {
                (row.getChildAt(i)).visibility = View.VISIBLE
            }
            // Each hiddenField value is a child index: 0 is the top label, 1 the image and 2 the
            // bottom label. Both labels then get the same name with a line break before each " [",
            // so "Route A [North]" shows on two lines.
            for (j in hiddenField) {
                (row.getChildAt(j)).visibility = View.GONE
            }
            (row.getChildAt(0) as TextView).text = routeName.replace(" [", "\n[")
            (row.getChildAt(2) as TextView).text = routeName.replace(" [", "\n[")
            // Only this screen uses MultiActionClickListener, which gets a literal 1 where other
            // screens pass clickListener.
            if (screenName == "MyLiveTrafficConditionsView") {
                row.setOnClickListener(MultiActionClickListener(
                        this,
                        routeId,
                        routeUrl,
                        routeName,
                        type,
                        1))
            } else {
                row.setOnClickListener(ActionClickListener(
                        this,
                        routeId,
                        routeUrl,
                        routeName,
                        type,
                        clickListener))
            }
            row.visibility = View.VISIBLE
            // The cell is announced as the name plus the talkback_button string; its children were
            // marked unimportant for accessibility, so they are not read separately.
            row.contentDescription = routeName + context.getString(R.string.talkback_button)
            row.invalidate()

            // The image is requested into the middle child only after the cell has been placed in
            // the grid.
            HttpRequest(e["url"]!!).loadImage(context, row.getChildAt(1) as ImageView, true, true)

            colCount++
        }
        targetViewGroup.addView(layout)
    }
}
