/*
 * Shows a search panel whose list holds either saved search history or keyword results for places
 * and car parks. A selection is written back to the activity, the shared state in Main, the
 * preferences or the database. show() sets the panel's mode, binds a fresh adapter over the shared
 * results list and attaches one text watcher, then fills the list. refreshResults() reads history
 * rows from SQL, or reads keyword results from a cache file or starts a background task, and
 * parseResults() turns a JSON array into list entries. handleResultSelect() acts on the chosen
 * entry according to actionType, then refreshes the activity's search UI.
 */
package app.ui4

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.data.SearchHistoryStore
import app.model2.StopEta
import app.net.HttpRequest
import app.routesearch.RouteSearchView
import app.ui2.NearbyStopAdapter
import app.util2.Helpers
import app.util2.UiHelper
import app.recycler.RecyclerViewUtils
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.databinding.SearchPanelViewBinding
import org.json.JSONArray

class KeywordSearchPanel(val context: MainActivity) {
    /**
     * Another name for the constructor's activity, so callers can use either name.
     */
    val activity: MainActivity get() = context

    val mainLayout: SearchPanelViewBinding

    init {
        val inflater = LayoutInflater.from(context)
        mainLayout = SearchPanelViewBinding.inflate(inflater)
    }

    /**
     * Read once at construction, so a theme or mode change made later does not recolour this
     * panel.
     */
    val colors: IntArray = UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    /**
     * The one list the adapter is built over; refreshResults() clears it and both fill paths
     * append to it in place.
     */
    val results: ArrayList<StopEta> = arrayListOf()
    val mainHandler: Handler = Handler(Looper.getMainLooper())

    var sourceView: String = ""
    /**
     * Chooses the heading in updateLabels() and the branch in handleResultSelect(); show() sets it
     * to 'A'.
     */
    var actionType: Char = 'O'
    /**
     * Chooses which list refreshResults() builds: 'H' history, 'R' or 'A' keyword search, 'C' car
     * park search.
     */
    var searchType: Char = 'H'
    var currentKeyword: String = ""
    var searchThread: Thread? = null
    var pendingTask: Runnable? = null
    // The search field's watcher, replaced on each opening of the panel.
    var textWatcher: TextWatcher? = null
    var timestamp: Long = 0L
    var searchRequest: HttpRequest? = null

    /**
     * Assigned only in show(); parseResults() uses it, so show() must run before any non-empty
     * result is parsed.
     */
    lateinit var keywordSearchAdapter: NearbyStopAdapter

    fun getPanelView(): LinearLayout {
        // The -1 values are MATCH_PARENT, so the panel fills its parent in both directions.
        mainLayout.searchPanelView.layoutParams = LinearLayout.LayoutParams(-1, -1)
        return mainLayout.searchPanelView
    }

    /**
     * Always clears the list first, so entries from an earlier search never mix with the new ones.
     */
    fun refreshResults() {
        results.clear()
        when {
            searchType == 'H' -> {
                // History type: car park searches are stored as 1, everything else as 0
                val sql = when (sourceView) {
                    "routeSearchView" -> "SELECT * FROM e_keywordsearch_selected_history WHERE type=0 ORDER BY create_date DESC"
                    "carparkSearchView" -> "SELECT * FROM e_keywordsearch_selected_history WHERE type=1 ORDER BY create_date DESC"
                    "oblaLioMyNewsSettingView" -> "SELECT * FROM e_keywordsearch_selected_history WHERE type=0 ORDER BY create_date DESC"
                    else -> "SELECT * FROM e_keywordsearch_selected_history WHERE type=0 ORDER BY create_date DESC"
                }
                val logParts = UiHelper.executeSql(sql, null)
                var i = 0
                val size = logParts.size
                while (i < size) {
                    val keyword = UiHelper.getResultField(i, "keyword", logParts)!!
                    val latStr = UiHelper.getResultField(i, "lat", logParts)!!
                    val lat = latStr.toDouble()
                    val lon = Helpers.getDouble(i, "lon", logParts)
                    val type = UiHelper.getResultField(i, "type", logParts)!!.toInt()
                    UiHelper.logDebug(StringBuilder().apply {
                        append("SEARCH HISTORY >>>>")
                        append(keyword)
                        append("||")
                        append(lat)
                        Helpers.appendDouble(this, "||", lon, "||")
                        append(type)
                    }.toString())
                    // History entries are built with -99, false and an empty second text, unlike
                    // keyword results, which carry the destination icon, true and an address.
                    results.add(StopEta(-99, false, keyword, "", lat, lon))
                    i++
                }
                // An empty history shows the history heading in the result label instead of an
                // empty list.
                if (results.size == 0) {
                    mainLayout.searchPanelResultLabel.text = context.getString(R.string.general_search_history)
                    UiHelper.applyTextStyle(mainLayout.searchPanelResultLabel, R.dimen.font_size_normal, 45, context)
                    mainLayout.searchPanelResultLabel.visibility = View.VISIBLE
                } else {
                    mainLayout.searchPanelResultLabel.visibility = View.GONE
                }
            }
            searchType == 'R' || searchType == 'A' -> {
                val searchWord: Editable = mainLayout.searchPanelField.text
                // An empty field ends here, with the list already cleared and no request made.
                if (searchWord.length <= 0) return
                // The key pairs Main.keywordCacheKeyA with currentKeyword, not with the field's
                // text; with currentKeyword "abc" it is "${keywordCacheKeyA}_abc".
                val cacheKey = "${Main.keywordCacheKeyA}_${currentKeyword}"
                val cachedRaw = UiHelper.readCacheFile(context, cacheKey)
                // A non-empty cache file is parsed at once on this thread, and no request is made.
                if (cachedRaw.isNotEmpty()) {
                    parseResults(cachedRaw)
                } else {
                    // The lookup runs on a new thread, which receives the field's Editable, this
                    // panel, the cache key and 0; the car park branch passes 1.
                    searchThread = Thread(KeywordSearchTask(searchWord, this, cacheKey, 0)).also { it.start() }
                }
            }
            searchType == 'C' -> {
                UiHelper.logDebug("GO KEYWORD SEARCH FOR CARPARK>>>>")
                val searchWord: Editable = mainLayout.searchPanelField.text
                if (searchWord.length <= 0) return
                // Car park results use their own key prefix, so a place search and a car park
                // search for the same word keep separate cache files.
                val cacheKey = "${Main.keywordCacheKeyB}_${currentKeyword}"
                val cachedRaw = UiHelper.readCacheFile(context, cacheKey)
                if (cachedRaw.isNotEmpty()) {
                    parseResults(cachedRaw)
                } else {
                    searchThread = Thread(KeywordSearchTask(searchWord, this, cacheKey, 1)).also { it.start() }
                }
            }
        }
    }

    /**
     * Appends to results without clearing, so callers clear the list first, as refreshResults()
     * does. Empty input adds nothing, but still hides the loading label.
     */
    fun parseResults(rawJson: String) {
        if (rawJson.isNotEmpty()) {
            UiHelper.logDebug("KEYWORD SEARCH RESULT FOR STRING = $rawJson")
            // Below Android 12 backslashes are stripped before parsing
            val json = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                JSONArray(rawJson)
            } else {
                // On SDK levels below S every backslash is removed, so a raw \/ becomes / before
                // the JSON is parsed.
                JSONArray(rawJson.replace("\\", ""))
            }
            var i = 0
            val size = json.length()
            while (i < size) {
                val item = json.getJSONObject(i)
                UiHelper.logDebug("KEYWORD SEARCH RESULT ITEM >>>> $item")
                val name = item.getString("name")
                val address = item.getString("address")
                val latStr = item.getString("lat")
                val lngStr = item.getString("lng")
                val lat = latStr.toDouble()
                val lng = lngStr.toDouble()
                results.add(StopEta(R.drawable.direction_dest_2x, true, name, address, lat, lng))
                i++
            }
            // An array with no items shows the "no result" text; otherwise the label is hidden and
            // the adapter is told to redraw.
            if (results.size == 0) {
                UiHelper.logDebug("KEYWORD SEARCH RESULT ITEM GO AAA >>>> " + results.size)
                mainLayout.searchPanelResultLabel.text = context.getString(R.string.general_no_result)
                UiHelper.applyTextStyle(mainLayout.searchPanelResultLabel, R.dimen.font_size_normal, 45, context)
                mainLayout.searchPanelResultLabel.visibility = View.VISIBLE
            } else {
                UiHelper.logDebug("KEYWORD SEARCH RESULT ITEM BBB>>>>")
                mainLayout.searchPanelResultLabel.visibility = View.GONE
                keywordSearchAdapter.notifyDataSetChanged()
            }
        }
        // Runs on every path, including empty input, so the loading indicator never stays visible
        // after a parse.
        mainLayout.searchPanelLoadingLabel.visibility = View.GONE
    }

    fun applyLayout() {
        // Indexes 3 and 32 select entries of the theme array read at construction.
        mainLayout.searchPanelView.setBackgroundColor(colors[3])
        UiHelper.applyBackgroundStyle(colors[32], colors[32], 5, mainLayout.searchPanelFieldView)
    }

    fun updateLabels() {
        // Only 'O', 'D', 'Y' and 'Z' have a heading; 'A', which show() sets, and 'C' leave the
        // label empty.
        if (actionType == 'O') {
            mainLayout.searchPanelLabel.text = context.getString(R.string.general_origin)
        } else if (actionType == 'D') {
            mainLayout.searchPanelLabel.text = context.getString(R.string.general_destination)
        } else if (actionType == 'Y') {
            mainLayout.searchPanelLabel.text = context.getString(R.string.traffic_news_my_news_page5_0)
        } else if (actionType == 'Z') {
            mainLayout.searchPanelLabel.text = context.getString(R.string.traffic_news_my_news_page5_1)
        } else {
            mainLayout.searchPanelLabel.text = ""
        }
        UiHelper.applyTextStyle(mainLayout.searchPanelLabel, R.dimen.font_size_normal, 45, context)
        UiHelper.applyTextStyle(mainLayout.searchPanelField, R.dimen.font_size_normal, 45, context)
    }

    /** Closes the panel back to the page it was opened from. */
    fun hide() = context.closeSearchPanel()

    /**
     * The target argument is not read here. The order matters: the adapter is bound before
     * refreshResults(), because parseResults() needs it.
     */
    fun show(target: TextView) {
        sourceView = "oblaLioMyNewsSettingView"
        actionType = 'A'
        searchType = 'H'

        // A new adapter is made on each opening, always over the same results list.
        keywordSearchAdapter = NearbyStopAdapter(context, results, SearchListHandler(this, 1))
        mainLayout.searchPanelRecyclerView.adapter = keywordSearchAdapter
        RecyclerViewUtils.setLayoutColumns(mainLayout.searchPanelRecyclerView, 1)

        mainLayout.searchPanelCloseView.setOnClickListener(CarparkSearchClickListener(this, 1))
        with(mainLayout.searchPanelField) {
            hint = ""
            // Clearing the text here happens before the new watcher is attached, so this reset
            // does not reach it.
            setText("")
            requestFocus()
            // The previous watcher is removed before the new one is added, so reopening never
            // stacks listeners on the field.
            textWatcher?.let { removeTextChangedListener(it) }
            textWatcher = SearchTextWatcher(this@KeywordSearchPanel, 1).also { addTextChangedListener(it) }
        }

        updateLabels()
        applyLayout()
        refreshResults()
    }

    companion object {
        @JvmStatic
        fun handleResultSelect(panel: KeywordSearchPanel, selectedItem: StopEta) {
            val action = panel.actionType
            val act = panel.context

            when (action) {
                'O' -> {
                    act.originLat = selectedItem.lat
                    act.originLng = selectedItem.lng
                    // Longitude is read back from the activity after assignment, and it is this
                    // value that goes to the history row.
                    val longitude = act.originLng
                    act.setOriginName(selectedItem.label)
                    act.setOriginFare(selectedItem.fareText)
                    // The address is cleared, since a selection carries only a label, fare text
                    // and coordinates.
                    act.originAddress = ""
                    // Type 0 puts this entry in the history shown by every source view other than
                    // carparkSearchView.
                    Main.dataHelper!!.insertSearchHistory(
                        Main.etDatabase!!,
                        selectedItem.label,
                        selectedItem.lat.toString(),
                        longitude.toString(),
                        0,
                    )
                }
                'D' -> {
                    act.destLat = selectedItem.lat
                    act.destLng = selectedItem.lng
                    val longitude = act.destLng
                    act.setDestName(selectedItem.label)
                    act.setDestFare(selectedItem.fareText)
                    act.destAddress = ""
                    Main.dataHelper!!.insertSearchHistory(
                        Main.etDatabase!!,
                        selectedItem.label,
                        selectedItem.lat.toString(),
                        longitude.toString(),
                        0,
                    )
                }
                'C' -> {
                    // Car park selections are saved with type 1, so they appear only in the
                    // carparkSearchView history query.
                    Main.dataHelper!!.insertSearchHistory(
                        Main.etDatabase!!,
                        selectedItem.label,
                        selectedItem.lat.toString(),
                        selectedItem.lng.toString(),
                        1,
                    )
                    // The map is centred first, then a marker is placed at the same point.
                    act.getMapController().map.centerMap(selectedItem.lat, selectedItem.lng)
                    act.getMapController().addMarker(selectedItem.lat, selectedItem.lng)
                }
                'Y' -> {
                    // 'Y' keeps the label and remark in Main, stores the point as home, and saves
                    // all four values as home preferences.
                    Main.selectedEtaRoute = selectedItem.label
                    Main.selectedEtaStop = selectedItem.remark
                    Main.homeLat = selectedItem.lat
                    Main.homeLon = selectedItem.lng
                    UiHelper.setSharedPreferencesString(act, "homeName", selectedItem.label)
                    UiHelper.setSharedPreferencesString(act, "homeAddress", selectedItem.remark)
                    UiHelper.setSharedPreferencesString(act, "homeLat", selectedItem.lat.toString())
                    UiHelper.setSharedPreferencesString(act, "homeLon", selectedItem.lng.toString())
                }
                'Z' -> {
                    // 'Z' mirrors 'Y' for the office fields and preferences.
                    Main.currentSearchText = selectedItem.label
                    Main.currentRouteName = selectedItem.remark
                    Main.officeLat = selectedItem.lat
                    Main.officeLon = selectedItem.lng
                    UiHelper.setSharedPreferencesString(act, "officeName", selectedItem.label)
                    UiHelper.setSharedPreferencesString(act, "officeAddress", selectedItem.remark)
                    UiHelper.setSharedPreferencesString(act, "officeLat", selectedItem.lat.toString())
                    UiHelper.setSharedPreferencesString(act, "officeLon", selectedItem.lng.toString())
                }
                'A' -> {
                    val addrView = act.getOblaLioMyNewsView()
                    val name = selectedItem.label
                    val latStr = selectedItem.lat.toString()
                    val lngStr = selectedItem.lng.toString()
                    // An address entry is written only when the label is not empty.
                    if (name.isNotEmpty() && latStr.isNotEmpty() && lngStr.isNotEmpty()) {
                        val map = LinkedHashMap<String, Any>()
                        map["NAME"] = name
                        map["LAT"] = latStr
                        map["LON"] = lngStr
                        // The slot at lastIndex is overwritten if it exists, otherwise the map is
                        // appended: with two addresses and lastIndex 1, slot 1 is replaced; with
                        // one address and lastIndex 1, a second is added.
                        if (addrView.addresses.size > addrView.lastIndex) {
                            addrView.addresses[addrView.lastIndex] = map
                        } else {
                            addrView.addresses.add(map)
                        }
                        addrView.updateAddressLabels()
                    }
                    Main.dataHelper!!.insertSearchHistory(
                        Main.etDatabase!!,
                        selectedItem.label,
                        selectedItem.lat.toString(),
                        selectedItem.lng.toString(),
                        0,
                    )
                }
            }
            UiHelper.logDebug("CLICK ON KEYWORD SEARCH RESULT")
            act.refreshSearchUi()
            // Only a panel opened from the route search view resets that view's fields.
            if (panel.sourceView == "routeSearchView") {
                act.getRouteSearchView().resetViews()
            }
        }
    }

    // region the panel opened at its list by ActivityTask (kinds 1 to 3)
    /** The list the panel shows: its searchType ('H' history, 'R'/'A' keyword results, 'C' car parks). */
    val currentState: Char get() = searchType
    /** Tab 0 is the search history list. */
    fun selectTab(index: Int) {
        // Only index 0 changes anything; any other index leaves searchType as it is.
        if (index == 0) searchType = 'H'
    }
    /** Shows the list of [state] again: its heading, colours and results. */
    fun updateState(state: Char) {
        // Repeats the end of show() without making a new adapter or watcher, so those from the
        // last show() stay in use.
        searchType = state
        updateLabels()
        applyLayout()
        refreshResults()
    }
    // endregion
}
