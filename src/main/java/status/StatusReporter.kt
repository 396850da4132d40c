package status

import app.routesearch.RouteViewState
import app.util2.UiHelper
import com.galbefen.MainActivity

/** Records the state of the route search result each time it changes. */
object StatusReporter {
    @JvmStatic
    fun report(activity: MainActivity, state: RouteViewState) {
        RouteViewState.last = state
        UiHelper.logDebug("[route search] state " + state.name + " on " + activity.currentView)
    }
}
