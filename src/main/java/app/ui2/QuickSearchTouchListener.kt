/*
 * Handles touches on one quick-search route entry, identified by section position and route index.
 * A press hides the soft keyboard. A release opens that route's detail, saves the search field
 * text to keyword history and dismisses the quick-search dialog.
 */
package app.ui2

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.model2.RouteGroup
import app.util2.UiHelper
import com.galbefen.Main

class QuickSearchTouchListener(private val adapter: RouteSearchAdapter, private val sectionPosition: Int, private val routeIndex: Int): View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // finger touches the screen
                val imm = adapter.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }

            MotionEvent.ACTION_MOVE -> {
                // finger moves on the screen
            }

            MotionEvent.ACTION_CANCEL -> {
                // touch event is canceled
            }

            MotionEvent.ACTION_UP -> {
                val activity = adapter.context
                // The section entry must be a RouteGroup, and routeIndex indexes its routes and
                // routeSeqs arrays in parallel.
                val routeSection = adapter.routes[sectionPosition] as RouteGroup
                UiHelper.openRouteDetailWithInput(activity, "newQuickSearchDialog", routeSection.routes.getInt(routeIndex), routeSection.routeSeqs.getInt(routeIndex), adapter.lastRoute)
                Main.dataHelper!!.insertKeywordHistory(0, activity.getQuickSearchDialog().poiDialogSearchField.text.toString(), Main.etDatabase!!)
                activity.getQuickSearchDialog().dismissDialog()
            }
        }
        // Returning true consumes every event, including moves and cancels, so the view's own
        // touch handling, and with it any click, does not run for this touch.
        return true
    }
}
