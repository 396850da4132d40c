/*
 * Dispatches a click to one of ten actions, casting owner, callback and data to the types each
 * branch expects, so mismatched values fail with ClassCastException only when clicked. Kinds 0 to
 * 2 update the route search header and pass a step, exit or access entry to a callback. Kind 3
 * opens the EV charging dialog, 4 shows CCTV along a route, 5 deletes a bookmark, 6 opens a URI, 7
 * shows the toll web dialog and 8 filters way-finder POIs by category. Any other kind starts a
 * walking route to a marker.
 */
package app.ui2

import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import app.binding.GeneralDialog
import app.bottommenu.RouteCctvController
import app.carpark3.CarparkDetailsView
import app.tordato.LiveTrafficView
import app.map.marker.Marker
import app.model2.AccessInfo
import app.model2.ExitInfo
import app.model2.RouteStep
import app.routesearch.RouteResultCallback
import app.routesearch.RouteSearchPanel
import app.routesearch.RouteSearchView
import app.ui3.EvChargingEasyDialog
import webdialog.GeneralWebViewDialog
import app.ui4.HeaderController
import app.ui4.RouteSearchItemBinder
import app.wayfinder.WayFinderController
import com.galbefen.MainActivity
import com.galbefen.R
import app.wayfinder.ItemData
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import app.util2.UiHelper

/** Click listener shared by several screens; [kind] selects the action to run. */
class TaggedClickListener(
    val owner: Any?,
    val callback: Any?,
    val data: Any?,
    val kind: Int
) : android.view.View.OnClickListener {

    /**
     * Fixes kind at 2, the walking branch, so the callback and data types are checked at compile
     * time for this path.
     */
    constructor(
        adapter: RouteSearchWalkingAdapter,
        clickListener: (AccessInfo) -> Unit,
        data: AccessInfo
    ) : this(adapter, clickListener, data, 2)

    override fun onClick(v: android.view.View) {
        // Any kind outside 0 to 8 falls to the else branch, which expects a dialog, a
        // WayFinderController and a marker list.
        when (kind) {
            0 -> {
                val adapter = owner as TransportListAdapter
                @Suppress("UNCHECKED_CAST")
                val callback = callback as RouteResultCallback
                val data = data as RouteStep
                // Kinds 0, 1 and 2 all make this header call before invoking the callback, so the
                // callback runs with the header already changed.
                HeaderController.showBackButton((adapter.context.routeSearchView.headerView), false, 2)
                callback.invoke(data)
            }
            1 -> {
                val adapter = owner as RouteSearchDriveAdapter
                @Suppress("UNCHECKED_CAST")
                val callback = callback as RouteResultCallback
                val data = data as ExitInfo
                HeaderController.showBackButton((adapter.context.routeSearchView.headerView), false, 2)

                val routeView = adapter.context.routeSearchView
                // Unlike kinds 0 and 2, this kind also redraws the bookmark button from the view's
                // current isBookmarked flag before the callback runs.
                routeView.updateBookmarkButton(routeView.isBookmarked)
                callback.invoke(data)
            }
            2 -> {
                val adapter = owner as RouteSearchWalkingAdapter
                @Suppress("UNCHECKED_CAST")
                val callback = callback as Function1<AccessInfo, Unit>
                val data = data as AccessInfo
                HeaderController.showBackButton((adapter.context.routeSearchView.headerView), false, 2)
                callback.invoke(data)
            }
            3 -> {
                val outputRootObject = owner as JSONObject
                val mContext = callback as CarparkDetailsView
                // getString throws JSONException when epdUrl is absent, so the dialog is never
                // built in that case.
                val epdUrl = outputRootObject.getString("epdUrl")
                val epdDialog = EvChargingEasyDialog(mContext.activity)
                // as binds tighter than +, so only data is cast; a null id is appended as the text
                // "null".
                epdDialog.show(epdUrl, "CP_DETAIL_EPD_EV_APP&epd_id=" + data as String?)
            }
            4 -> {
                val step = owner as ExitInfo
                val adapter = callback as RouteSearchItemBinder
                val eCCTV = data as JSONArray

                // step.ss must be a JSON array string. Only its first element is used, and an
                // empty array makes get(0) throw JSONException.
                val jaSS = JSONArray(step.ss)
                if (UiHelper.isValidJson(jaSS.get(0).toString())) {
                    val cctvId = JSONObject(jaSS.get(0).toString()).getString("id")

                    UiHelper.logDebug("CCTV click2 " + cctvId)

                    // With no CCTV entries nothing is shown, although the id was still parsed and
                    // logged.
                    if (eCCTV.length() > 0) {
                        adapter.activity.let { act ->
                            if (!act.isRouteCctvControllerInitialized()) {
                                act.routeCctvController = RouteCctvController(act)
                                act.routeCctvController.showCctvView("headerScrollView")
                            }
                            act.routeCctvController.loadCctvData(
                                "headerScrollView",
                                act.originName,
                                act.destName,
                                eCCTV
                            )
                            // Shown only after the data is loaded, then scrolled to the id taken
                            // from the step's first element.
                            MainActivity.showView(act, act.routeCctvController.getRouteCctvView())
                            act.routeCctvController.scrollToCctv(cctvId)
                        }
                    }
                }
            }
            5 -> {
                val id = owner as String
                val dialog = callback as GeneralDialog
                val context = data as MainActivity

                // The table is chosen by the live traffic screen's current mode. Any other mode
                // deletes nothing, yet the dialog still closes, the removed dialog still shows and
                // the list is re-rendered.
                when (LiveTrafficView.currentMode) {
                    R.string.live_traffic_journey_time -> {
                        UiHelper.executeSql(
                            "DELETE FROM bookmark_journey_time WHERE loc_id=?",
                            arrayListOf(
                                hashMapOf(
                                    's' to id
                                )
                            )
                        )
                    }
                    R.string.live_traffic_snapshot -> {
                        UiHelper.executeSql(
                            "DELETE FROM etraffic_cctv_bookmark WHERE cctvId=?",
                            arrayListOf(
                                hashMapOf(
                                    's' to id
                                )
                            )
                        )
                    }
                    R.string.live_traffic_speed_panel -> {
                        UiHelper.executeSql(
                            "DELETE FROM bookmark_speed_map_panel WHERE id=?",
                            arrayListOf(
                                hashMapOf(
                                    's' to id
                                )
                            )
                        )
                    }
                }
                dialog.dismiss()
                context.bookmarkRemovedDialog.show()
                context.getBookmarkView().bookmarkList.render(LiveTrafficView.currentMode)
            }
            6 -> {
                val tag = owner as String?
                val context = callback as MainActivity
                val uiCode = data as String

                // ACTION_VIEW lets the system pick a handler for the URI in tag. startActivity
                // throws ActivityNotFoundException when none exists, and then the action is not
                // recorded.
                with(Intent(Intent.ACTION_VIEW)) {
                    setData(Uri.parse(tag))
                    context.startActivity(this)
                }
                UiHelper.recordAction(uiCode)
            }
            7 -> {
                val webviewHtml = owner as Ref.ObjectRef<*>
                val adapter = callback as RouteSearchPanel
                val lastUpdateTime = (data as String)

                // element is logged first and must hold a String, because it is cast when the
                // dialog is built.
                UiHelper.logDebug("Total Toll Info CLICK ON TOLL html = " + webviewHtml.element)
                val dialog = GeneralWebViewDialog(adapter.activity)
                GeneralWebViewDialog.createDialog(
                    dialog,
                    adapter.activity.getString(R.string.route_search_total_toll_detail),
                    "TOTALTOLL",
                    lastUpdateTime,
                    "",
                    "",
                    webviewHtml.element as String
                ).show()
            }
            8 -> {
                val bookmarkView = owner as WayFinderController
                val buttonView = callback as LinearLayout
                val catName = (data as String)
                // Resets every category button to full opacity and its plain description.
                // subCatNames is read at the same index, so it must be at least as long as
                // categoryButtons.
                for (n in 0 until bookmarkView.categoryButtons.size) {
                    bookmarkView.categoryButtons[n].alpha = 1f
                    (bookmarkView.categoryButtons[n]).contentDescription =
                        bookmarkView.subCatNames[n].toString() + bookmarkView.activity.getString(R.string.talkback_button)
                }
                // Only the clicked button is dimmed after the reset, so exactly one button appears
                // selected.
                buttonView.alpha = 0.7f
                bookmarkView.poiItems.clear()
                // poisByCategory must contain catName; otherwise !! throws NullPointerException
                // after poiItems has already been cleared.
                for (n in 0 until bookmarkView.poisByCategory[catName]!!.size) {
                    val poi = bookmarkView.poisByCategory[catName]!![n]
                    bookmarkView.poiItems.add(
                        ItemData(
                            poi.name,
                            poi.address,
                            poi.latitude,
                            poi.longitude,
                            poi.poiType,
                            poi.png,
                            poi.svg,
                            poi.walkDist,
                            poi.walkTime,
                            true
                        )
                    )
                }
                // Replaces the clicked button's description with the selected wording built from
                // catName, overriding the reset done in the loop.
                app.text.SharedHelpers.setJoinedDescription(
                    bookmarkView.activity.getString(R.string.talkback_selected),
                    catName,
                    bookmarkView.activity.getString(R.string.talkback_button),
                    buttonView
                )
                // Called last so the list redraws with the refilled poiItems.
                bookmarkView.wayFinderItemAdapter.notifyDataSetChanged()
            }
            else -> {
                val dialog = owner as GeneralDialog
                val context = callback as WayFinderController
                val markers = data as List<Marker>
                dialog.dismiss()
                // Only the first marker is used. An empty list throws IndexOutOfBoundsException,
                // and a marker without text throws NullPointerException, both after the dialog has
                // been dismissed.
                context.activity.destinationLat = markers[0].latitude
                context.activity.destinationLng = markers[0].longitude
                context.activity.setDestinationName(markers[0].text!!)
                // The route search view is created and pointed at wayFinderView only on first use,
                // while previousView is set again on every click.
                if (!context.activity.isRouteSearchViewInitialized()) {
                    context.activity.routeSearchView = app.text.SharedHelpers.newRouteSearchView(context.activity, "<set-?>")
                    context.activity.routeSearchView.navigateFrom("wayFinderView")
                }
                app.text.SharedHelpers.checkedRouteSearchView(context.activity, "wayFinderView", "<set-?>").previousView = "wayFinderView"
                context.activity.routeSearchView.setRouteMenu("WALKING")
                // The walking menu is chosen before the form is reset, and then the expanded route
                // view is shown.
                RouteSearchView.resetSearchForm(context.activity.routeSearchView)
                MainActivity.showView(context.activity, context.activity.routeSearchView.createExpandView())

            }
        }
    }

}
