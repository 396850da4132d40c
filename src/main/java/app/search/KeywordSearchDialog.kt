/*
 * Runs a bottom-sheet search with two list modes. In 'H' mode it reads saved places from a local
 * table. In 'S' mode it takes keyword results from a cache file or starts a background thread,
 * then parses the JSON into rows. Picking an entry dismisses the sheet and, only when a connection
 * exists, centers the map there, loads street parking and saves the place as a type 1 history row,
 * which the 'H' query reads back newest first. The lateinit views and adapters must be assigned
 * before refreshList or parseSearchResults run, or an access fails.
 */
package app.search

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.bookmark2.SwitchRunnable
import app.model2.StopEta
import app.net.HttpRequest
import app.tasks2.BackgroundTask
import app.ui.SpecialEffectsUtils
import app.ui2.NearbyStopAdapter
import app.ui2.PoiSearchAdapter
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.text.SharedHelpers
import org.json.JSONArray
import org.json.JSONObject

class KeywordSearchDialog(val context: MainActivity) {

    lateinit var dialog: BottomSheetDialog
    lateinit var searchEditText: EditText
    lateinit var buttonLayout: LinearLayout
    lateinit var hintLabel: TextView
    lateinit var searchLayout: LinearLayout
    lateinit var historyLayout: LinearLayout
    lateinit var simpleSearchDialogResultView: LinearLayout
    lateinit var simpleSearchDialogNoHistoryLabel: TextView
    lateinit var simpleSearchDialogNoResultLabel: TextView
    lateinit var simpleSearchDialogLoadingView: LinearLayout
    lateinit var keywordSearchAdapter: NearbyStopAdapter
    lateinit var historyAdapter: PoiSearchAdapter
    lateinit var keywordLayout: LinearLayout
    lateinit var titleLabel: TextView
    lateinit var historyRecycler: RecyclerView
    lateinit var resultRecycler: RecyclerView
    var lastUpdateTime: Long = 0L

    // 'H' lists the saved search history, 'S' lists the keyword search results
    var searchMode: Char = 'H'
    val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    var keyword: String = ""
    val historyItems = ArrayList<StopEta>()
    val searchResults = ArrayList<StopEta>()
    var searchTask: SwitchRunnable? = null
    val mainHandler = Handler(Looper.getMainLooper())
    var searchThread: Thread? = null
    var dialogHolder: HttpRequest? = null
    /**
     * Computed once at construction from the stored display size.
     */
    val density = SpecialEffectsUtils.getDisplayMetricsFor(Main.displayWidth, Main.displayHeight, context).density

    fun showLocationOnMap(stopEta: StopEta) {
        // The sheet is dismissed even when the connection check below fails.
        dialog.dismiss()
        if (UiHelper.checkConnection(context)) {
            val mapController = context.getMapController()
            val lat = stopEta.lat
            val lng = stopEta.lng
            mapController.map.centerMap(lat, lng)
            context.getMapController().fetchStreetParking(lat, lng, 16)
            // The location is stored with type 1, the same type that refreshList's history query
            // selects. The !! operators throw if the store or database is not set.
            Main.historyStore!!.insertSearchHistory(Main.database!!, stopEta.label, lat.toString(), lng.toString(), 1)
        }
    }

    fun refreshList() {
        // History mode fills searchResults and notifies historyAdapter, while search mode fills
        // historyItems and notifies keywordSearchAdapter.
        if (searchMode == 'H') {
            searchResults.clear()
            val rows = UiHelper.executeSql(
                "SELECT * FROM e_keywordsearch_selected_history WHERE type=1 ORDER BY create_date DESC",
                null
            )
            val count = rows.size
            for (index in 0 until count) {
                val keywordText = UiHelper.getResultField(index, "keyword", rows)!!
                val lat = UiHelper.getResultField(index, "lat", rows)!!.toDouble()
                val lon = Helpers.getDouble(index, "lon", rows)
                val typeValue = SharedHelpers.resultFieldInt(index, "type", rows)
                UiHelper.logDebug(
                    StringBuilder("SEARCH HISTORY >>>>")
                        .append(keywordText)
                        .append("||")
                        .append(lat)
                        .append("||")
                        .append(lon)
                        .append("||")
                        .append(typeValue)
                        .toString()
                )
                // History rows are built with a -99 first argument and false, whereas search
                // results use a drawable and true.
                searchResults.add(StopEta(-99, false, keywordText, "", lat, lon))
            }
            if (searchResults.size == 0) {
                simpleSearchDialogNoHistoryLabel.setVisibility(View.VISIBLE)
            } else {
                simpleSearchDialogNoHistoryLabel.setVisibility(View.GONE)
            }
            historyAdapter.notifyDataSetChanged()
        } else if (searchMode == 'S') {
            // The list is cleared before loading, because parseSearchResults only appends to it.
            historyItems.clear()
            // An empty keyword leaves the cleared list as it is, with no lookup.
            if (keyword.isNotEmpty()) {
                // The key is the search prefix, "_" and the keyword; for example, the keyword
                // "park" gives the prefix followed by "_park".
                val cacheKey = Helpers.concat3(Main.keywordSearchPrefix, "_", keyword)
                val cachedResponse = UiHelper.readCacheFile(context, cacheKey)
                if (cachedResponse.isNotEmpty()) {
                    parseSearchResults(cachedResponse)
                } else {
                    // searchThread holds only the most recently started thread.
                    searchThread = Thread(BackgroundTask(12, this, cacheKey)).also { it.start() }
                }
            }
        }
    }

    fun parseSearchResults(response: String) {
        SpecialEffectsUtils.logConcat("CLICK ON KEYWORD SEARCH RESULT STRING =", response)
        // Below API 31 the backslashes are stripped before parsing
        val resultsArray: JSONArray = if (Build.VERSION.SDK_INT >= 31) {
            JSONArray(response)
        } else {
            JSONArray(response.replace("\\", ""))
        }
        // Rows are appended, so calling this without the clear in refreshList adds to any existing
        // results.
        for (index in 0 until resultsArray.length()) {
            val item: JSONObject = resultsArray.getJSONObject(index)
            UiHelper.logDebug("CLICK ON KEYWORD SEARCH RESULT ITEM >>>>$item")
            val label = item.getString("name")
            val address = item.getString("address")
            val lat = item.getString("lat").toDouble()
            val lon = item.getString("lng").toDouble()
            historyItems.add(
                StopEta(
                    R.drawable.direction_dest_2x,
                    true,
                    label,
                    address,
                    lat,
                    lon
                )
            )
        }
        // The loading view is hidden and the result view shown on every completed parse, even when
        // no rows were found.
        simpleSearchDialogLoadingView.setVisibility(View.GONE)
        simpleSearchDialogResultView.setVisibility(View.VISIBLE)
        if (historyItems.size == 0) {
            simpleSearchDialogNoResultLabel.setVisibility(View.VISIBLE)
            keywordSearchAdapter.notifyDataSetChanged()
        } else {
            simpleSearchDialogNoResultLabel.setVisibility(View.GONE)
            // The adapter is notified whether or not anything was found.
            keywordSearchAdapter.notifyDataSetChanged()
        }
    }
}
