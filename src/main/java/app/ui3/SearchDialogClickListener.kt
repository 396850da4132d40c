/*
 * Dispatches the buttons of a NewQuickSearchDialog by action code. Codes 1 and 3 pack the dialog's
 * stored location or rail results into a JSONArray and pass them to the activity's
 * quickSearchDialogs for a detail view. Code 2 builds that detail dialog itself: it queries the
 * transport database for bus and minibus stops matching a search text, then for the routes serving
 * each stop. Codes 0, 4 and 5 close the dialog in different ways, and any other code resets the
 * search field and shows the empty-result view.
 */
package app.ui3

import android.view.View
import app.databinding.QuickSearchDetailBinding
import app.model2.RouteStop
import app.model2.StationStop
import app.model2.StopEta
import app.ui.SpecialEffectsUtils
import app.ui2.MultiTypeAdapter
import app.util2.Helpers
import app.util2.UiHelper
import app.recycler.RecyclerViewUtils
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.util.Locale
import org.json.JSONArray

class SearchDialogClickListener(val owner: NewQuickSearchDialog, val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (this.action) {
            0 -> {
                owner.dialog.dismiss()
                val activity = owner.activity
                // Reuses the activity's existing journeyPlannerView rather than building a new
                // one.
                MainActivity.showContentView(activity, activity.journeyPlannerView.createLayout())
            }

            1 -> {
                val stationJsonArray = JSONArray()
                for (stationStop in owner.locationResults) {
                    // Each item is cast to StopEta, so an element of another type throws
                    // ClassCastException.
                    stationJsonArray.put(stationStop as StopEta)
                }
                owner.activity.quickSearchDialogs.showSearchDetail(owner.lastFromView, "Old Keyword", owner.lastSearchText, stationJsonArray)
            }

            2 -> {
                // Built but not passed on; the bus stops are queried again below
                val jsonArray = JSONArray()
                for (routeStop in owner.busSearchResults) {
                    jsonArray.put(routeStop as RouteStop)
                }
                val quickSearchDialogs = owner.activity.quickSearchDialogs
                val fromView = owner.lastFromView
                // The search text here is owner.lastRouteType, not lastSearchText as in action 1.
                val searchText = owner.lastRouteType
                val context = quickSearchDialogs.context as MainActivity
                // The loading dialog stays up through both queries and is dismissed only after the
                // result list is bound.
                Helpers.showLoadingDialog(context, R.string.general_loading, "context.getString(R.string.general_loading)", context.loadingDialog, true)
                quickSearchDialogs.fromView = fromView
                val dialogLayout = QuickSearchDetailBinding.inflate(quickSearchDialogs.inflater).detailDialog as android.widget.FrameLayout
                val dialog = quickSearchDialogs.dialog as android.app.Dialog
                dialog.setContentView(dialogLayout)
                quickSearchDialogs.bindQuickSearchViews()
                dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
                // The dialog takes 90% of the screen in each direction, so a 1080 by 2400 screen
                // gives 972 by 2160.
                dialog.window!!.setLayout((Main.screenWidth * 0.9).toInt(), (Main.screenHeight * 0.9).toInt())
                quickSearchDialogs.titleView.text = context.getString(R.string.new_quick_search_dialog_bus_stop)
                val resultList = ArrayList<RouteStop>()
                // English text is always matched against the English stop names
                var nameColumn = "STOP_NAMEE"
                // With language SC, for example, non-English text is matched against STOP_NAMES,
                // while English text still uses STOP_NAMEE.
                val localColumn = if (Main.languageCode == "EN") "STOP_NAMEE" else if (Main.languageCode == "SC") "STOP_NAMES" else "STOP_NAMEC"
                if (!UiHelper.isEnglishText(searchText)) {
                    nameColumn = localColumn
                }
                // Finds stops of route types 1 and 2 whose name in any language contains the text.
                // Each name and stop id pair appears once, ordered by name then stop id, and at
                // most 30 rows are returned.
                val stopQuery = Helpers.appendTwoStrings(
                    SpecialEffectsUtils.concatFive(
                        "SELECT B.ROUTE_ID, B.ROUTE_SEQ, B.STOP_SEQ, B.STOP_ID, ", nameColumn,
                        " NAME, C.LAT, C.LON, A.ROUTE_TYPE FROM TROUTE A, TRSTOP B, TSTOP C WHERE A.ROUTE_TYPE IN (1,2) AND (B.STOP_NAMEC LIKE ? OR B.STOP_NAMES LIKE ? OR B.STOP_NAMEE LIKE ?) AND A.ROUTE_ID=B.ROUTE_ID AND B.STOP_ID=C.STOP_ID GROUP BY ",
                        nameColumn, ",B.STOP_ID ORDER BY "
                    ), nameColumn, ", B.STOP_ID LIMIT 30"
                )
                // There is one pattern for each LIKE placeholder, in order, so the text "abc"
                // becomes "%abc%" for all three.
                val stopArgs = arrayListOf(
                    hashMapOf('s' to "%$searchText%"),
                    hashMapOf('s' to "%$searchText%"),
                    hashMapOf('s' to "%$searchText%")
                )
                val stops = UiHelper.queryDatabase(stopQuery, stopArgs, Main.transportDatabase!!)
                val routeColumn = if (Main.languageCode == "EN") {
                    "ROUTE_NAMEE"
                } else if (Main.languageCode == "SC") {
                    "ROUTE_NAMES"
                } else {
                    "ROUTE_NAMEC"
                }
                // Each stop row triggers a second query for the names of the routes that call
                // there.
                for (i in 0 until stops.size) {
                    val routeId = UiHelper.getResultField(i, "ROUTE_ID", stops)
                    val routeSeq = app.text.SharedHelpers.checkedResultField(i, routeId, "ROUTE_SEQ", stops)
                    val stopSeq = UiHelper.getResultField(i, "STOP_SEQ", stops)
                    val stopId = app.text.SharedHelpers.checkedResultField(i, stopSeq, "STOP_ID", stops)
                    val stopName = UiHelper.getResultField(i, "NAME", stops)!!
                    val lat = UiHelper.getResultField(i, "LAT", stops)!!.toDouble()
                    val lon = Helpers.getDouble(i, "LON", stops)
                    val routeType = UiHelper.getResultField(i, "ROUTE_TYPE", stops)!!
                    // A stop "X" of route type 1 becomes "X(" plus the uppercased bus string plus
                    // ")". Type 2 appends the minibus string in parentheses, and any other type
                    // keeps the bare name.
                    val str = if (routeType == "1") {
                        val string = context.getString(R.string.transport_info_bus)
                        val busLabel = string.uppercase(Locale.ROOT)
                        stopName + "(" + busLabel + ")"
                    } else if (routeType == "2") {
                        SpecialEffectsUtils.concatFour(stopName, "(", context.getString(R.string.transport_GMB), ")")
                    } else {
                        stopName
                    }
                    // Routes are sorted by prefix, then number as an integer, so route 2 comes
                    // before route 10, then suffix, district, name and special type.
                    val routeQuery = SpecialEffectsUtils.concatFive(
                        "SELECT DISTINCT ", routeColumn,
                        " NAME FROM TROUTE A, TRSTOP B WHERE B.STOP_ID = ", stopId!!,
                        " AND A.ROUTE_ID = B.ROUTE_ID GROUP BY "
                    ).append(routeColumn)
                        .append(",B.STOP_ID ORDER BY ROUTE_PREFIX, CAST(ROUTE_NUMBER AS INTEGER), ROUTE_SUFFIX, DISTRICT, ")
                        .append(routeColumn).append(", SPECIAL_TYPE").toString()
                    val routeArgs = arrayListOf(hashMapOf('l' to stopId))
                    val routes = UiHelper.queryDatabase(routeQuery, routeArgs, Main.transportDatabase!!)
                    var routeNames = ""
                    for (j in 0 until routes.size) {
                        val routeName = UiHelper.getResultField(j, "NAME", routes)!!
                        // Names are joined with ", " and the separator stays after the last one,
                        // so routes 1 and 2 give "1, 2, ". A stop with no routes leaves the text
                        // empty.
                        routeNames = routeNames + routeName + ", "
                    }
                    resultList.add(RouteStop(routeId!!, routeSeq, stopSeq!!, stopId, str, lat, lon, routeType, routeNames))
                }
                // The adapter's SearchResultCallback and the cancel button's
                // DismissDialogClickListener2 are both built with quickSearchDialogs and 1.
                val detailAdapter = MultiTypeAdapter(context, resultList as ArrayList<Any>, SearchResultCallback(quickSearchDialogs, 1), 0)
                quickSearchDialogs.detailContentView.adapter = detailAdapter
                RecyclerViewUtils.setLayoutOrientation(quickSearchDialogs.detailContentView, 1)
                quickSearchDialogs.cancelButton.setOnClickListener(DismissDialogClickListener2(quickSearchDialogs, 1))
                context.loadingDialog.dismiss()
                quickSearchDialogs.bindTitleStyle()
                quickSearchDialogs.applyStyles()
                // The dialog is shown on the UI thread, after styles are applied.
                context.runOnUiThread { (quickSearchDialogs.dialog as android.app.Dialog).show() }
            }

            3 -> {
                val railStopArray = JSONArray()
                for (newKeywordResult in owner.newKeywordResults) {
                    railStopArray.put(newKeywordResult as StationStop)
                }
                // Rail results go to the same detail screen with the label "Rail Stop" and an
                // empty search text.
                owner.activity.quickSearchDialogs.showSearchDetail(owner.lastFromView, "Rail Stop", "", railStopArray)
            }

            4 -> owner.dialog.dismiss()
            5 -> {
                // The keyboard is hidden first, and the dialog closes through dismissDialog
                // instead of dialog.dismiss as in action 4.
                owner.activity.hideKeyboard()
                owner.dismissDialog()
            }

            else -> {
                // Clears the field and leaves only the empty-result view visible, hiding the route
                // and keyword views.
                owner.poiDialogSearchField.setText("")
                owner.quickSearchNullView.setVisibility(0)
                owner.quickSearchRouteDetailView.setVisibility(8)
                owner.quickSearchKeywordView.setVisibility(8)
            }
        }
    }
}
