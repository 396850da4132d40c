/*
 * Shows a bottom-sheet search dialog that switches between saved search history and keyword search
 * results. showDialog builds the sheet, binds its views, attaches one adapter per list, then calls
 * refreshResults. In history mode refreshResults reads rows from the database; in keyword mode it
 * reads a cached JSON string or otherwise starts a thread with a BackClickListener task.
 * parseResults turns a JSON array into StopEta items and updates the result views.
 * onResultSelected closes the dialog and, when connected, moves the matching map view to the
 * chosen point and stores it in history under the type code that refreshResults queries.
 */
package app.ui3

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.UiJobRunnable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.LayoutBinder
import app.data.SearchHistoryStore
import app.model2.StopEta
import app.net.HttpRequest
import app.ui.SpecialEffectsUtils
import app.ui2.NearbyStopAdapter
import app.ui2.PoiSearchAdapter
import app.ui2.TaskRunnable
import app.ui2.BackClickListener
import app.recycler.RecyclerViewUtils
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import app.util2.Helpers
import app.util2.UiHelper

/**
 * The activity supplies the inflater, resources and colors, and in onResultSelected its nearbyView
 * and onStreetParkingView.
 */
class SimpleSearchDialog(val activity: MainActivity) {

    /**
     * A new dialog is created on each showDialog call, and every lateinit view below is assigned
     * only there, so calling refreshResults or parseResults first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: BottomSheetDialog
    val inflater: LayoutInflater = LayoutInflater.from(activity)
    lateinit var dialogView: LinearLayout
    lateinit var searchGoView: LinearLayout
    lateinit var historyRecyclerView: RecyclerView
    lateinit var resultRecyclerView: RecyclerView
    lateinit var searchField: EditText
    lateinit var historyView: LinearLayout
    lateinit var resultView: LinearLayout
    lateinit var loadingView: LinearLayout
    lateinit var loadingLabel: TextView
    lateinit var historyLabel: TextView
    lateinit var noHistoryLabel: TextView
    lateinit var noResultLabel: TextView
    lateinit var historyAdapter: PoiSearchAdapter
    lateinit var keywordSearchAdapter: NearbyStopAdapter
    var locationHelper: HttpRequest? = null

    /**
     * Only "ONSTREET" and "NEARBY" are compared against; any other value reads history type 0, and
     * parseResults adds no items for it.
     */
    var searchType: String = "ONSTREET"

    // 'H' lists the saved search history, 'S' lists the keyword search results
    var searchMode: Char = 'H'
    /**
     * When empty, keyword mode only clears the result list and loads nothing.
     */
    var keyword: String = ""
    /**
     * Holds the most recent thread started by refreshResults; each new keyword lookup replaces the
     * reference.
     */
    var searchThread: Thread? = null
    var lastSearchTime: Long = 0L
    var pendingRequest: TaskRunnable? = null
    val handler = Handler(Looper.getMainLooper())
    /**
     * Both lists are handed to their adapters by reference, so they are changed in place and then
     * followed by notifyDataSetChanged.
     */
    val searchResults = ArrayList<StopEta>()
    val historyItems = ArrayList<StopEta>()

    /**
     * Used to turn a pixel dimension back into a text size for setTextSize.
     */
    val density = SpecialEffectsUtils.getDisplayMetricsFor(Main.currentTheme, Main.currentMode, activity).density

    // === showDialog ===

    fun showDialog(fromView: String, type: String) {
        searchType = type
        // Every showing starts in history mode, whatever mode the previous showing ended in.
        searchMode = 'H'
        dialog = BottomSheetDialog(activity)
        val dialogBinding = LayoutBinder.inflateSimpleSearchDialog(inflater)
        val customView: View = dialogBinding.root
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(customView)
        // Each lookup uses !!, so every id must exist in the inflated layout or a
        // NullPointerException is thrown.
        historyRecyclerView = dialog.findViewById<RecyclerView>(R.id.simple_search_dialog_history_recycler_view)!!
        resultRecyclerView = dialog.findViewById<RecyclerView>(R.id.simple_search_dialog_recycler_view)!!
        searchField = dialog.findViewById<EditText>(R.id.simple_search_dialog_search_field)!!
        historyView = dialog.findViewById<LinearLayout>(R.id.simple_search_dialog_history_view)!!
        resultView = dialog.findViewById<LinearLayout>(R.id.simple_search_dialog_result_view)!!
        historyLabel = dialog.findViewById<TextView>(R.id.simple_search_dialog_history_label)!!
        noHistoryLabel = dialog.findViewById<TextView>(R.id.simple_search_dialog_no_history_label)!!
        noResultLabel = dialog.findViewById<TextView>(R.id.simple_search_dialog_no_result_label)!!
        dialogView = dialog.findViewById<LinearLayout>(R.id.simple_search_dialog_view)!!
        searchGoView = dialog.findViewById<LinearLayout>(R.id.simple_search_dialog_search_go_view)!!
        loadingView = dialog.findViewById<LinearLayout>(R.id.simple_search_dialog_loading_view)!!
        loadingLabel = dialog.findViewById<TextView>(R.id.simple_search_dialog_loading_label)!!

        // In history mode the result list and its empty label stay hidden until parseResults shows
        // them.
        resultView.visibility = View.GONE
        noResultLabel.visibility = View.GONE

        val behavior = dialog.behavior
        // State 3 is BottomSheetBehavior.STATE_EXPANDED; together with skipCollapsed the sheet
        // opens fully and skips the collapsed stop when dragged down.
        behavior.state = 3
        behavior.skipCollapsed = true

        historyAdapter = PoiSearchAdapter(activity, historyItems, SearchListLambda(this, 0))
        historyRecyclerView.adapter = historyAdapter
        historyRecyclerView.layoutManager = LinearLayoutManager(activity)

        keywordSearchAdapter = NearbyStopAdapter(activity, searchResults, SearchListLambda(this, 1))
        resultRecyclerView.adapter = keywordSearchAdapter
        RecyclerViewUtils.setLinearLayoutManager(resultRecyclerView, 1)

        searchField.isLongClickable = false
        searchField.setOnClickListener(BaseModule(1))
        searchField.requestFocus()

        Handler(Looper.getMainLooper()).postDelayed(UiJobRunnable(23, this), 500L)

        noHistoryLabel.visibility = View.GONE
        searchField.addTextChangedListener(SearchTextWatcher(3, this))

        activity.prepareSearchDialog()
        // getDimension returns pixels, which are truncated to Int before scaling; for example, 32
        // px with fontAdjust 1 and density 2.0 gives 16, which setTextSize applies as scaled
        // pixels.
        val textSize = activity.resources.getDimension(R.dimen.font_size_normal).toInt() * Main.fontAdjust / density
        searchField.setTextSize(textSize)
        searchField.setTextColor(UiHelper.getColorResource(activity, 2))
        searchField.setHintTextColor(UiHelper.getColorResource(activity, 2))

        UiHelper.applyTextStyleDefaults(historyLabel, R.dimen.font_size_normal, 45, activity)
        UiHelper.applyTextStyleDefaults(noHistoryLabel, R.dimen.font_size_large, 2, activity)
        UiHelper.applyTextStyleDefaults(noResultLabel, R.dimen.font_size_large, 2, activity)
        UiHelper.applyTextStyleDefaults(loadingLabel, R.dimen.font_size_large, 2, activity)

        dialogView.setBackgroundColor(UiHelper.getColorResource(activity, 3))

        UiHelper.applyBackgroundStyleOrDefault(searchGoView, 50, 62, 7, activity)

        // The history list is filled before the dialog appears, so it opens with content or with
        // the no-history label.
        refreshResults()
        dialog.show()
    }

    // === refreshResults ===

    fun refreshResults() {
        var returnType = 0
        if (searchMode == 'H') {
            historyItems.clear()
            // ONSTREET maps to 0, NEARBY to 9 and anything else to 0; these are the same codes
            // onResultSelected writes with insertSearchHistory.
            returnType = if (searchType == "ONSTREET") {
                0
            } else {
                if (searchType == "NEARBY") 9 else 0
            }
            // Newest entries come first, ordered by create_date.
            val query = "SELECT * FROM e_keywordsearch_selected_history WHERE type=$returnType ORDER BY create_date DESC"
            val rows = UiHelper.executeSql(query, null)
            val size = rows.size
            for (i in 0 until size) {
                // Null keyword, lat or type fields throw through !!, and lat and type must parse
                // as a Double and an Int.
                val name = UiHelper.getResultField(i, "keyword", rows)!!
                val lat = UiHelper.getResultField(i, "lat", rows)!!.toDouble()
                val lng = Helpers.getDouble(i, "lon", rows)
                val type = UiHelper.getResultField(i, "type", rows)!!.toInt()
                val builder = StringBuilder("SEARCH HISTORY >>>>")
                builder.append(name)
                builder.append("||")
                builder.append(lat)
                Helpers.appendDouble(builder, "||", lng, "||")
                UiHelper.logDebug(builder.append(type).toString())
                // History entries get -99 where parseResults passes a drawable id, and an empty
                // address.
                historyItems.add(StopEta(-99, false, name, "", lat, lng))
            }
            if (historyItems.size == 0) {
                noHistoryLabel.visibility = View.VISIBLE
            } else {
                noHistoryLabel.visibility = View.GONE
            }
            historyAdapter.notifyDataSetChanged()
        } else if (searchMode == 'S') {
            searchResults.clear()
            // The adapter is notified right away so that old results disappear before the new ones
            // load.
            keywordSearchAdapter.notifyDataSetChanged()
            var category = ""
            if (searchType == "NEARBY") {
                category = "carpark"
            }
            if (keyword.length > 0) {
                val keyRef = Ref.ObjectRef<String>()
                // The key is the prefix, an underscore, then the keyword; for keyword abc it ends
                // in _abc. NEARBY uses the carpark prefix instead.
                keyRef.element = Helpers.concat3(Main.keywordSearchKeyPrefix, "_", keyword)
                if (category == "carpark") {
                    keyRef.element = Helpers.concat3(Main.carparkSearchKeyPrefix, "_", keyword)
                }
                val cached = UiHelper.readCacheFile(activity, keyRef.element as String)
                // An empty string from the cache read counts as a miss.
                if (cached.length > 0) {
                    parseResults(cached)
                } else {
                    // The task receives the category, this dialog and the key holder.
                    searchThread = Thread(BackClickListener(category, this, keyRef, 5))
                    searchThread?.start()
                }
            }
        }
    }

    // === parseResults ===

    fun parseResults(jsonString: String) {
        SpecialEffectsUtils.logConcat("CLICK ON KEYWORD SEARCH RESULT STRING =", jsonString)
        // On API 31 and newer the string is parsed as is; on older versions every backslash is
        // stripped before parsing.
        val resultArray = if (Build.VERSION.SDK_INT >= 31) {
            JSONArray(jsonString)
        } else {
            val cleaned = jsonString.replace("\\", "")
            JSONArray(cleaned)
        }
        val length = resultArray.length()
        for (i in 0 until length) {
            val obj = resultArray.getJSONObject(i)
            UiHelper.logDebug("CLICK ON KEYWORD SEARCH RESULT ITEM >>>>$obj")
            val name = obj.getString("name")
            val address = obj.getString("address")
            val latStr = obj.getString("lat")
            val lngStr = obj.getString("lng")
            if (searchType == "NEARBY") {
                // NEARBY items pass false and the fareText "tdcarpark", while ONSTREET items pass
                // true and no fareText.
                searchResults.add(StopEta(R.drawable.direction_dest_2x, false, name, address, latStr.toDouble(), lngStr.toDouble(), fareText = "tdcarpark"))
            } else if (searchType == "ONSTREET") {
                searchResults.add(StopEta(R.drawable.direction_dest_2x, true, name, address, latStr.toDouble(), lngStr.toDouble()))
            }
        }
        // The history view's visibility is left unchanged here; only the loading view, the result
        // view and the no-result label change.
        loadingView.visibility = View.GONE
        resultView.visibility = View.VISIBLE
        if (searchResults.size == 0) {
            noResultLabel.visibility = View.VISIBLE
        } else {
            noResultLabel.visibility = View.GONE
        }
        keywordSearchAdapter.notifyDataSetChanged()
    }

    companion object {
        /**
         * The dialog is dismissed first, so it closes even when there is no connection, and in
         * that case nothing is moved or recorded.
         */
        fun onResultSelected(searchDialog: SimpleSearchDialog, stop: StopEta) {
            searchDialog.dialog.dismiss()
            val lat = stop.lat
            val type = searchDialog.searchType
            val activity = searchDialog.activity
            val lng = stop.lng
            val label = stop.label
            if (type == "NEARBY") {
                if (UiHelper.checkConnection(activity)) {
                    activity.nearbyView.clearSearch()
                    activity.nearbyView.setSearchCenter(lat, lng)
                    activity.nearbyView.loadNearby(lat, lng)
                    // Type 9 is the code that refreshResults reads back for NEARBY history.
                    Main.dh!!.insertSearchHistory(Main.etDatabase!!, label, lat.toString(), lng.toString(), 9)
                }
            } else if (type == "ONSTREET" && UiHelper.checkConnection(activity)) {
                // The on-street view is centred at zoom 16, and the same zoom is used for the
                // camera move.
                activity.onStreetParkingView.showLocation(lat, lng, 16)
                activity.onStreetParkingView.map.moveCamera(lat, lng, 16)
                Main.dh!!.insertSearchHistory(Main.etDatabase!!, label, lat.toString(), lng.toString(), 0)
            }
        }
    }
}
