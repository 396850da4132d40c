package app.bottommenu

import android.view.View
import app.util2.UiHelper
import com.galbefen.Main
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Click listener that toggles the route bookmark state.
 *
 * Performs the following steps inside [onClick]:
 * 1. Only continues for the known source views (e.g. "nearbyTransportView",
 *    "xbiContentView").
 * 2. Builds a JSON object of the current route's metadata.
 * 3. Queries the `e_bookmark_route` SQL table to check whether the route is
 *    already bookmarked.
 * 4. Delegates to [UiHelper.addBookmark], then refreshes the home view if it
 *    is loaded.
 */
class BookmarkClickListener(
    val fromView: String,
    val owner: RouteDetailView,
    val result: Ref.ObjectRef<Any?>,
    val routeId: Int,
    val routeSeq: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Any other source view returns before the database or bookmarks are touched.
        when (fromView) {
            "nearbyTransportView", "xbiContentView", "xbi2ContentView", "StopDetailView", "newQuickSearchDialog", "transportInfoContentView", "homeView" -> {
                // Only these views continue.
            }
            else -> return
        }

        val transport = JSONObject()
        transport.put("ROUTE_ID", owner.routeId)
        transport.put("ROUTE_NAME", owner.routeName)
        transport.put("COMPANY_CODE", owner.companyCode)
        transport.put("ROUTE_SEQ", owner.routeSeq)
        transport.put("ROUTE_TYPE", owner.routeType)
        transport.put("SPECIAL_TYPE", owner.specialType)
        transport.put("LANG", Main.languageCode)
        transport.put("TOHOME", "Y")
        val args = arrayListOf(
            hashMapOf('s' to routeId.toString()),
            hashMapOf('s' to routeSeq.toString())
        )
        result.element = UiHelper.executeSql("SELECT * FROM e_bookmark_route WHERE routeId = ? AND routeSeq = ?", args)
        // True when at least one row matches, so addBookmark receives the current bookmark state.
        transport.put("isBookmarked", (result.element as List<*>).size > 0)
        UiHelper.addBookmark(owner.context, "ROUTE", transport)
        // The home bookmarks are refreshed only if the home view has been loaded.
        if (owner.context.isHomeLoaded()) {
            owner.context.getHomeView().refreshBookmarks()
        }
    }
}
