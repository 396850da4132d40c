/*
 * Shows the transport information screen: a row of top tabs switches between panels, and the bus,
 * minibus, ferry, tram and residents panels list routes from a working table. `initView` must run
 * first, because it fills the `lateinit` button arrays, tab bars, adapters and `viewMap`. It ends
 * by calling `showMenu`. `showMenu` records `currentMenu`, makes one panel visible and calls that
 * panel's `select...Menu`. That method turns the chosen option into a SQL WHERE clause, empties
 * the panel's route list and calls `buildRouteTable`. `buildRouteTable` rebuilds `ROUTE_TT1` from
 * `TROUTE` and then calls `refreshBookmarkAndHistory`, which builds rows only for saved bookmarks
 * and history whose route is still in `ROUTE_TT1`. The companion functions look up stops and
 * routes and record a tapped route in the history table.
 */
package app.transport

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import app.binding.*
import app.bookmark.RouteBookmarkBinding
import app.map.holder.UiDispatcher
import app.model2.ConfigValue
import app.model2.RouteInfo2
import app.ui.SpecialEffectsUtils
import app.ui2.MultiItemAdapter
import app.ui4.HorizontalTabBar
import app.ui4.SearchFieldView
import app.util2.BuilderConcat
import app.util2.UiHelper

import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

import kotlin.jvm.internal.Ref

/**
 * Holds every view, list and piece of menu state of the panel. `currentMenu` and
 * `currentChildMenu` are shared by the selection, table-building and refresh methods, so they must
 * be set before those methods read them.
 */
class TransportInfoView(context: MainActivity) {
    val activity: MainActivity = context
    /**
     * The last option number that `buildRouteTable` accepted. It is set only when the database and
     * `TROUTE` exist. `refreshBookmarkAndHistory` reads it to decide whether route names get a
     * prefix: on the bus panel, only option 0 gets one.
     */
    var currentChildMenu = 0
    /**
     * Filled by `initView` with one entry per panel, keyed by panel name. `showMenu` hides every
     * entry, then shows the one chosen, so `initView` must run before `showMenu`.
     */
    lateinit var viewMap: HashMap<String, View>


    /**
     * The order of buttons here is the option index that `selectGmbMenu` highlights: index 0 is
     * the "all" button, followed by the three district buttons.
     */
    lateinit var gmbMenuButton : Array<Button>
    /**
     * Index 0 and 1 match the option numbers of `selectTaxiMenu`, and `showMenu` opens the panel
     * on option 1.
     */
    lateinit var taxiMenuButton : Array<Button>
    /**
     * Same order as `gmbMenuButton`, so the index passed to `selectResidentsMenu` both picks the
     * district filter and highlights the matching button.
     */
    lateinit var residentsMenuButton: Array<Button>
    /**
     * Top tab bar over the existing content scroll view. Its titles are the eight entries of
     * `menuItems` in `applyLocalizedText`.
     */
    lateinit var menuScroll : HorizontalTabBar
    lateinit var busMenuScroll : HorizontalTabBar
    lateinit var ferryMenuScroll : HorizontalTabBar
    /**
     * Each adapter wraps the route list of the same name as the very same object (see `initView`).
     * Clearing or filling that list followed by `notifyDataSetChanged` is what updates the screen.
     */
    lateinit var busAdapter : MultiItemAdapter
    lateinit var gmbAdapter : MultiItemAdapter
    lateinit var residentsAdapter : MultiItemAdapter
    lateinit var ferryAdapter : MultiItemAdapter
    lateinit var tramAdapter: MultiItemAdapter
    val companyIcons = UiHelper.companyIcons
    /**
     * Emptied by `selectBusMenu` before each table rebuild. No method in this class adds to it.
     */
    val busRoutes = ArrayList<RouteInfo2>()
    val gmbRoutes = ArrayList<RouteInfo2>()
    val ferryRoutes = ArrayList<RouteInfo2>()
    val residentsRoutes = ArrayList<RouteInfo2>()
    val tramRoutes = ArrayList<RouteInfo2>()
    /**
     * One search panel per route list. `initView` hands each its adapter and list, then places its
     * view into the matching container.
     */
    val busSearchPanel = SearchFieldView(context)
    val gmbSearchPanel = SearchFieldView(context)
    val ferrySearchPanel = SearchFieldView(context)
    val tramSearchPanel = SearchFieldView(context)
    val residentsSearchPanel = SearchFieldView(context)
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * `sidePadding` and `topPadding` style unselected menu buttons, and `selectedPadding` is
     * passed in both of those positions for the selected button.
     */
    val sidePadding = 3
    val topPadding = 6
    /**
     * `getDimension` returns pixels, while the `textSize` setter takes sp. The select methods
     * therefore use `size * Main.fontScale / density`. Example: a 16dp dimension at density 2 is
     * 32px; 32 / 2 × 1.2 gives 19.2sp.
     */
    val unselectedTextSize = context.resources.getDimension(R.dimen.font_size_normal)
    val selectedPadding = 36
    /**
     * Read again at the end of `initView`, so the colour there wins over the one read at
     * construction.
     */
    var selectedTextColor = getColor(37)
    val selectedTextSize = context.resources.getDimension(R.dimen.font_size_normal)
    /**
     * Turns dp into pixels in `setBottomMargin`. Example: 60 at density 3 gives a margin of 180px.
     */
    val density = context.resources.displayMetrics.density
    /**
     * Copied from the "residentsSearchMode" preference, which defaults to "S". Only its first
     * character is passed on to `setResidentsSearchMode`.
     */
    var residentsSearchMode = "S"
    /**
     * Detached placeholders until `refreshBookmarkAndHistory` points these two fields at the
     * labels of the current panel. `applyLocalizedText` styles whichever pair the fields hold at
     * that moment.
     */
    var noBookmarkLabel = TextView(context)
    var noHistoryLabel = TextView(context)

    /**
     * Inflated once at construction with no parent. Every panel view, label and button used below
     * belongs to this binding.
     */
    val mainLayout: ScreenBinding = ScreenBinding.inflate(inflater)

    /**
     * Index of the panel shown, as used by `showMenu`. It defaults to 1, so `initView` opens the
     * bus panel unless this was changed earlier.
     */
    var currentMenu = 1
    var fromView = ""

    /**
     * Replaced in `initView` before any tab is used, depending on the "ctbOnly" preference.
     */
    var menuOrder = arrayOf(0, 8, 1, 3, 5, 7, 2, 4, 6, 9)


    /**
     * `value` is in dp. The left, top and right margins of the content view are set to 0 and the
     * bottom to `value × density` pixels. The layout params are assigned back so the view takes
     * the new margin.
     */
    fun setBottomMargin(value: Int) {
        with(mainLayout.transportInfoContentView) {
            val params = (this.layoutParams as ViewGroup.MarginLayoutParams)
            app.text.SharedHelpers.logInt(value, "value = ")
            params.setMargins(0, 0, 0, (value * density).toInt())
            this.layoutParams = params
        }
    }


    /**
     * `company` is a whole WHERE clause, or "" for every row, and it is pasted into the SQL as is.
     * If the database is null, or `TROUTE` is absent, nothing happens: `currentChildMenu`,
     * `ROUTE_TT1` and the bookmark lists stay as they were.
     */
    fun buildRouteTable(option: Int, company: String) {
        if (Main.transportDatabase != null) {
            if (UiHelper.tableExists("TROUTE", Main.transportDatabase!!)) {
                // Uses the same monitor as the `@Synchronized` `buildStopTable`, so a rebuild and
                // a stop-table build do not interleave. The nested call below re-enters the lock
                // it already holds.
                synchronized(this) {
                    currentChildMenu = option
                    UiHelper.logDebug("[bus bug] currMenu: $currentMenu | childMenu: $option")
                    // `CREATE TABLE ... AS` fails if the table is already there, so the old
                    // working table is dropped first. In SQLite this also drops the index created
                    // below, which lets the next call create it again under the same name.
                    UiHelper.queryDatabase("DROP TABLE IF EXISTS ROUTE_TT1", null, Main.transportDatabase!!)
                    // Columns are renamed with EN, TC and SC suffixes so later code can build a
                    // column name as a prefix plus `Main.languageCode`. `ROUTE_NUMBER+0` sorts
                    // numerically: "2" comes before "10", where a text sort would put "10" first.
                    val sql =
                        "CREATE TABLE ROUTE_TT1 AS SELECT ROUTE_ID, " +
                                "COMPANY_CODE, SPECIAL_TYPE, ROUTE_TYPE, DISTRICT, MAX_ROUTE_SEQ, IS_CIRCULAR_ORG, ROUTE_NAMEE ROUTE_NAME_EN, " +
                                "ROUTE_NAMEC ROUTE_NAME_TC, ROUTE_NAMES ROUTE_NAME_SC, LOC_START_NAMEE LOC_START_EN, LOC_START_NAMEC LOC_START_TC, " +
                                "LOC_START_NAMES LOC_START_SC, LOC_END_NAMEE LOC_END_EN, LOC_END_NAMEC LOC_END_TC, LOC_END_NAMES LOC_END_SC, " +
                                "ROUTE_PREFIX, ROUTE_NUMBER, ROUTE_SUFFIX, FARE_REMARK_C,FARE_REMARK_S,FARE_REMARK_E FROM TROUTE $company ORDER BY ROUTE_PREFIX, ROUTE_NUMBER+0, ROUTE_SUFFIX"

                    UiHelper.queryDatabase(sql, null, Main.transportDatabase!!)
                    // If the create fails, for example on a bad clause, the table is missing and
                    // neither the index nor the refresh runs.
                    if (UiHelper.tableExists("ROUTE_TT1", Main.transportDatabase!!)) {
                        UiHelper.queryDatabase(
                            "CREATE INDEX ROUTE_NAME_EN ON ROUTE_TT1 (ROUTE_NAME_EN)",
                            null,
                            Main.transportDatabase!!
                        )

                        // Only the residents panel (menu 7) needs the per-stop table, which is
                        // built from the fresh `ROUTE_TT1`.
                        if (currentMenu == 7) {
                            buildStopTable()
                        }

                        // Must run after the rebuild, because every bookmark and history row is
                        // looked up in the new `ROUTE_TT1`.
                        refreshBookmarkAndHistory()
                    }
                }
            }
        }

    }

    /**
     * Creates one row per stop of each route in `ROUTE_TT1` by joining it with `TRSTOP` on
     * `ROUTE_ID`, adding the stop sequence and names in three languages. It needs `ROUTE_TT1` and
     * a non-null database. Being `TEMPORARY`, the table exists only on the current connection.
     */
    @Synchronized
    fun buildStopTable()
    {
        UiHelper.queryDatabase("DROP TABLE IF EXISTS STOP_TT1", null, Main.transportDatabase!!)

        val sql ="CREATE TEMPORARY TABLE STOP_TT1 AS" +
                " SELECT A.*, B.ROUTE_SEQ, B.STOP_NAMEE STOP_NAME_EN, B.STOP_NAMEC STOP_NAME_TC, B.STOP_NAMES STOP_NAME_SC FROM ROUTE_TT1 A, TRSTOP B" +
                " WHERE A.ROUTE_ID=B.ROUTE_ID"

        UiHelper.queryDatabase(sql, null, Main.transportDatabase!!)
    }

    fun getColor(colorId: Int): Int {
        return UiHelper.getColorResource(activity, colorId)
    }

    /**
     * `option` is a bus option number, not a tab index; `menuOrder` maps tabs to these numbers.
     * The search field and summary are shown first; only option 6 then swaps to the route list and
     * sets a 60dp bottom margin. An option with no case gets an empty clause, so `ROUTE_TT1` holds
     * every route.
     */
    fun selectBusMenu(option: Int)
    {
        val activity = activity
        activity.hideKeyboard()

        with(mainLayout) {
            transportInfoBusSearchFieldView.visibility = View.VISIBLE
            setListVisibility(false)
            // `LIKE '%..%'` cases (1, 2, 3, 8) match a code that contains the text anywhere.
            // Options 4, 6 and 7 need an exact code, option 5 takes either of two codes, and
            // option 0 excludes six codes.
            val sql = when (option) {
                0 -> "WHERE COMPANY_CODE NOT IN('FERRY', 'GMB', 'PTRAM', 'TRAM', 'RS','LRT')"
                1 -> "WHERE COMPANY_CODE LIKE '%CTB%'"
                2 -> "WHERE COMPANY_CODE LIKE '%KMB%'"
                3 -> "WHERE COMPANY_CODE LIKE '%LWB%'"
                4 -> "WHERE COMPANY_CODE='NLB'"
                5 -> "WHERE COMPANY_CODE IN ('DB', 'PI')"
                6 -> {
                    transportInfoBusSearchFieldView.visibility = View.GONE
                    setListVisibility(true)
                    setBottomMargin(60)
                    "WHERE COMPANY_CODE='XB'"
                }
                7 -> "WHERE COMPANY_CODE='LRTFeeder'"
                8 -> "WHERE COMPANY_CODE LIKE '%NWFB%'"
                else -> ""
            }
            var url: String

            when (option) {
                // Option 9 does not filter. It opens the URL from the "PT_BUS_SPECIAL_SERVICE"
                // entry of `Main.routeCache`, in the language of `Main.languageCode` (English
                // unless TC or SC). It then runs option 0 so the panel still shows a list. The
                // entry must exist, or `config!!` throws.
                9 -> {
                    val resourceId = "PT_BUS_SPECIAL_SERVICE"
                    val config = Main.routeCache[resourceId] as ConfigValue?
                    url = config!!.en
                    if (Main.languageCode == "TC")
                    {
                        url = config.tc
                    }
                    if (Main.languageCode == "SC")
                    {
                        url = config.sc
                    }

                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.data = Uri.parse(url)
                    activity.startActivity(browserIntent)
                    selectBusMenu(0)
                }
                else -> {
                    // The adapter shares this list, so it goes empty on screen before the table is
                    // rebuilt.
                    busRoutes.clear()
                    UiHelper.logDebug("[bus bug] Click On Bus Menu $option")
                    buildRouteTable(option, sql)
                    busAdapter.notifyDataSetChanged()
                }
            }

            // Passing null means no dialog listener; the residents panel is the one that passes a
            // listener.
            busSearchPanel.showSearchButton(null)
        }
    }

    /**
     * Sets the selected top tab and redraws the bar. This only changes the tab bar; the panel is
     * switched by `showMenu`.
     */
    fun setMenuScrollPosition(option: Int) {
        menuScroll.selectedIndex = option
        HorizontalTabBar.refreshTabs(menuScroll)
    }

    /**
     * The ferry search field is always hidden. `setListVisibility` handles only menus 1, 2 and 7,
     * so the call below changes nothing while `currentMenu` is 3. Options filter by `DISTRICT`
     * alone; option 3 opens the "FERRY_SERVICE_DEMAND" link the same way as bus option 9, then
     * falls back to option 0.
     */
    fun selectFerryMenu(option: Int)
    {
        val activity = activity
        activity.hideKeyboard()

        with(mainLayout)
        {
            transportInfoFerrySearchFieldView.visibility = View.GONE
            setListVisibility(false)
            val sql = when(option)
            {
                0 -> "WHERE DISTRICT='INNER'"
                1 -> "WHERE DISTRICT='OUTLYING'"
                2 -> "WHERE DISTRICT='KAITO'"
                4 -> "WHERE DISTRICT='WTX'"
                else -> ""
            }
            var url: String
            when(option)
            {
                3 -> {
                    val resourceId = "FERRY_SERVICE_DEMAND"
                    val config = Main.routeCache[resourceId] as ConfigValue?
                    url = config!!.en
                    if (Main.languageCode == "TC")
                    {
                        url = config.tc
                    }
                    if (Main.languageCode == "SC")
                    {
                        url = config.sc
                    }

                    val browserIntent = Intent(Intent.ACTION_VIEW)
                    browserIntent.data = Uri.parse(url)
                    activity.startActivity(browserIntent)
                    selectFerryMenu(0)
                }
                else -> {
                    ferryRoutes.clear()
                    UiHelper.logDebug("Click On Ferryy Menu $option")
                    buildRouteTable(option, sql)
                    ferryAdapter.notifyDataSetChanged()
                }
            }
            ferrySearchPanel.showSearchButton(null)
        }
    }

    /**
     * Options 0 to 3 filter one company code, with 1 to 3 also filtering by district; any other
     * value gives an empty clause and no highlighted button. The loop styles the button at
     * `option` as selected (bold, selected colour and padding, and a talkback prefix) and resets
     * every other button.
     */
    fun selectGmbMenu(option: Int)
    {
        app.text.SharedHelpers.logInt(option, "GO GMB MENU ")
        val activity = activity
        activity.hideKeyboard()

        setListVisibility(false)
        val sql = when (option) {
            0 -> "WHERE COMPANY_CODE='GMB'"
            1 -> "WHERE COMPANY_CODE='GMB' AND DISTRICT='HKI'"
            2 -> "WHERE COMPANY_CODE='GMB' AND DISTRICT='KLN'"
            3 -> "WHERE COMPANY_CODE='GMB' AND DISTRICT='NT'"
            else -> ""
        }
        gmbRoutes.clear()
        UiHelper.logDebug("Click On GMB Menu $option")
        buildRouteTable(option, sql)
        gmbAdapter.notifyDataSetChanged()

        for (index in gmbMenuButton.indices) {
            if (index == option) {
                gmbMenuButton[index].textSize = selectedTextSize * Main.fontScale / density
                gmbMenuButton[index].setTextColor(selectedTextColor)
                UiHelper.applyBackgroundStyleOrDefault(gmbMenuButton[index], selectedPadding, selectedPadding, (1 * Main.defaultFontScale).toInt(), this.activity)
                gmbMenuButton[index].setTypeface(null, Typeface.BOLD)
                // Screen readers hear the "selected" string followed by the button text, for
                // example "Selected, HK" if that string ends with a comma and space.
                gmbMenuButton[index].contentDescription = activity.getString(R.string.talkback_selected) + gmbMenuButton[index].text
                continue
            }
            UiHelper.applyBackgroundStyleOrDefault(gmbMenuButton[index], sidePadding, topPadding, (1 * Main.defaultFontScale).toInt(), this.activity)
            gmbMenuButton[index].textSize = unselectedTextSize * Main.fontScale / density
            gmbMenuButton[index].setTextColor(getColor(6))
            gmbMenuButton[index].setTypeface(null, Typeface.NORMAL)
            gmbMenuButton[index].contentDescription = gmbMenuButton[index].text
        }
        gmbSearchPanel.showSearchButton(null)
    }

    /**
     * `currentMenu` is set before the panel's select method runs, because `setListVisibility` and
     * `refreshBookmarkAndHistory` read it. Every panel is hidden first; an `id` outside 0 to 8
     * leaves all of them hidden. Menus 0, 6 and 8 only show a view. `selectTop` is used only by
     * menu 7.
     */
    fun showMenu(id: Int, selectTop: Boolean = false)
    {

        activity.setTransportInfoShown(true)
        currentMenu = id
        for(it in viewMap)
        {
            it.value.visibility = View.INVISIBLE
        }
        when(id)
        {
            0 -> {
                viewMap["mtr"]!!.visibility = View.VISIBLE
            }
            1 -> {
                viewMap["bus"]!!.visibility = View.VISIBLE
                // Resets the bus tab bar to its first tab so the highlight agrees with option 0
                // selected just below.
                busMenuScroll.selectedIndex = 0
                HorizontalTabBar.refreshTabs(busMenuScroll)
                selectBusMenu(0)

            }
            2 -> {
                viewMap["gmb"]!!.visibility = View.VISIBLE
                selectGmbMenu(0)
            }
            3 -> {
                viewMap["ferry"]!!.visibility = View.VISIBLE
                ferryMenuScroll.selectedIndex = 0
                HorizontalTabBar.refreshTabs(ferryMenuScroll)
                // Also scrolls the ferry tabs back to the first one, which the bus branch does not
                // do.
                ferryMenuScroll.scrollToIndex(0, null)
                setBottomMargin(60)
                selectFerryMenu(0)
            }
            4 -> {
                viewMap["tram"]!!.visibility = View.VISIBLE
                setBottomMargin(60)
                // Tram has no sub-menu: it always rebuilds from one fixed clause. This visibility
                // call changes nothing for menu 4.
                setListVisibility(true)
                tramRoutes.clear()
                buildRouteTable(0, "WHERE COMPANY_CODE = 'TRAM'")
                tramAdapter.notifyDataSetChanged()
                tramSearchPanel.showSearchButton(null)
            }
            5 -> {
                viewMap["taxi"]!!.visibility = View.VISIBLE
                // The taxi panel opens on option 1, which shows its content; option 0 would hide
                // it.
                selectTaxiMenu(1)
            }
            6 -> {
                viewMap["rmb"]!!.visibility = View.VISIBLE
            }
            7 -> {
                viewMap["residents"]!!.visibility = View.VISIBLE
                setBottomMargin(60)
                selectResidentsMenu(0, selectTop)
            }
            8 -> {
                viewMap["wt"]!!.visibility = View.VISIBLE
            }
        }

    }

    /**
     * The search mode is re-read from preferences on each call and applied without talkback. When
     * `Main.skipResidentsDialog` is set, the method returns before `showSearchButton`, so the
     * search button keeps whatever listener it had. Otherwise the listener carries `selectTop`.
     */
    fun selectResidentsMenu(option: Int, selectTop: Boolean)
    {
        val activity = activity
        activity.hideKeyboard()

        setListVisibility(false)


        // Same four-way district filter as `selectGmbMenu`, but on the residents company code.
        val sql = when (option) {
            0 -> "WHERE COMPANY_CODE='RS'"
            1 -> "WHERE COMPANY_CODE='RS' AND DISTRICT='HKI'"
            2 -> "WHERE COMPANY_CODE='RS' AND DISTRICT='KLN'"
            3 -> "WHERE COMPANY_CODE='RS' AND DISTRICT='NT'"
            else -> ""
        }
        residentsSearchMode =  UiHelper.getSharedPreferencesStr2(activity, "residentsSearchMode", "S")!!
        setResidentsSearchMode(residentsSearchMode[0], false)
        residentsRoutes.clear()
        UiHelper.logDebug("Click On Residents Menu $option")
        buildRouteTable(option, sql)
        residentsAdapter.notifyDataSetChanged()

        for (index in residentsMenuButton.indices) {
            if (index == option) {
                residentsMenuButton[index].textSize = selectedTextSize * Main.fontScale / density
                residentsMenuButton[index].setTextColor(selectedTextColor)
                UiHelper.applyBackgroundStyleOrDefault(residentsMenuButton[index], selectedPadding, selectedPadding, (1 * Main.defaultFontScale).toInt(), this.activity)
                residentsMenuButton[index].setTypeface(null, Typeface.BOLD)
                residentsMenuButton[index].contentDescription = activity.getString(R.string.talkback_selected) + residentsMenuButton[index].text
                continue
            }
            UiHelper.applyBackgroundStyleOrDefault(residentsMenuButton[index], sidePadding, topPadding, (1 * Main.defaultFontScale).toInt(), this.activity)
            residentsMenuButton[index].textSize = unselectedTextSize * Main.fontScale / density
            residentsMenuButton[index].setTextColor(getColor(6))
            residentsMenuButton[index].setTypeface(null, Typeface.NORMAL)
            residentsMenuButton[index].contentDescription = residentsMenuButton[index].text
        }

        if (Main.skipResidentsDialog)
        {
            return
        }

        residentsSearchPanel.showSearchButton(DialogClickListener3(selectTop))
    }

    /**
     * Option 0 hides the taxi content view and any other value shows it. The button loop then
     * highlights `taxiMenuButton[option]` the same way as the minibus buttons. No table is rebuilt
     * for taxis.
     */
    fun selectTaxiMenu(option: Int)
    {

        with(mainLayout)
        {
            if (option == 0) {
                transportInfoTaxiContentView.visibility = View.INVISIBLE
            }
            else
            {
                transportInfoTaxiContentView.visibility = View.VISIBLE
            }

            for(index in taxiMenuButton.indices)
            {
                if (index == option) {
                    taxiMenuButton[index].textSize = selectedTextSize * Main.fontScale / density
                    taxiMenuButton[index].setTextColor(selectedTextColor)
                    UiHelper.applyBackgroundStyleOrDefault(taxiMenuButton[index], selectedPadding, selectedPadding, (1 * Main.defaultFontScale).toInt(), activity)
                    taxiMenuButton[index].setTypeface(null, Typeface.BOLD)
                    taxiMenuButton[index].contentDescription = activity.getString(R.string.talkback_selected) + taxiMenuButton[index].text
                    continue
                }
                UiHelper.applyBackgroundStyleOrDefault(taxiMenuButton[index], sidePadding, topPadding, (1 * Main.defaultFontScale).toInt(), activity)
                taxiMenuButton[index].textSize = unselectedTextSize * Main.fontScale / density
                taxiMenuButton[index].setTextColor(getColor(6))
                taxiMenuButton[index].setTypeface(null, Typeface.NORMAL)
                taxiMenuButton[index].contentDescription = taxiMenuButton[index].text
            }
        }

    }

    /**
     * Rebuilds the bookmark and history lists of the current panel. Menus 1, 2 and 7 map to route
     * types "1", "2" and "8" and to their own containers. On any other menu the rows go into two
     * new, detached `LinearLayout`s, the type is "", and the two label fields keep what they held.
     * Nothing happens if the database or `ROUTE_TT1` is missing.
     */
    fun refreshBookmarkAndHistory()
    {

        val a = activity

        if (Main.transportDatabase != null) {
            if (UiHelper.tableExists("ROUTE_TT1", Main.transportDatabase!!)) {
                var bookmarkList1 = LinearLayout(a)
                var historyList1 = LinearLayout(a)
                var companyType = ""
                when (currentMenu) {
                    1 -> {
                        with(mainLayout) {
                            bookmarkList1 = transportInfoBusBookmarkList
                            noBookmarkLabel = transportInfoBusNoBookmarkLabel
                            historyList1 = transportInfoBusHistoryList
                            noHistoryLabel = transportInfoBusNoHistoryLabel
                        }
                        companyType = "1"
                    }
                    2 -> {
                        with(mainLayout) {
                            bookmarkList1 = transportInfoGmbBookmarkList
                            noBookmarkLabel = transportInfoGmbNoBookmarkLabel
                            historyList1 = transportInfoGmbHistoryList
                            noHistoryLabel = transportInfoGmbNoHistoryLabel
                        }

                        companyType = "2"
                    }
                    7 -> {
                        with(mainLayout) {
                            bookmarkList1 = transportInfoResidentsBookmarkList
                            noBookmarkLabel = transportInfoResidentsNoBookmarkLabel
                            historyList1 = transportInfoResidentsHistoryList
                            noHistoryLabel = transportInfoResidentsNoHistoryLabel
                        }
                        companyType = "8"
                    }
                }

                // These queries go through `executeSql`, which takes no database argument, unlike
                // the `queryDatabase` calls on `Main.transportDatabase`. Bookmark columns use
                // camel case, while history columns are upper case.
                val records1 = UiHelper.executeSql("SELECT * FROM e_bookmark_route WHERE routeType='$companyType'", null)
                val records2 = UiHelper.executeSql("SELECT * FROM e_routeinfo_history WHERE ROUTE_TYPE='$companyType'", null)

                // Clearing first keeps repeated refreshes from stacking duplicate rows.
                bookmarkList1.removeAllViews()
                noBookmarkLabel.text = a.getString(R.string.general_no_result)
                // The "no result" label follows the number of saved bookmarks. A bookmark skipped
                // below because its route is not in `ROUTE_TT1` still counts toward hiding the
                // label.
                if (records1.size > 0) {
                    noBookmarkLabel.visibility = View.GONE
                }
                else
                {
                    noBookmarkLabel.visibility = View.VISIBLE
                }

                val length = records1.size
                for (i in 0 until length) {
                    val bmId = UiHelper.getResultField(i, "routeId", records1)
                    val cs3 = app.text.SharedHelpers.checkedResultField(i, bmId, "companyCode", records1)
                    val bmRouteSeq = UiHelper.getResultField(i, "routeSeq", records1)
                    val bmCompanyType = app.text.SharedHelpers.checkedResultField(i, bmRouteSeq, "routeType", records1)
                    // An empty special type becomes "0" so the later `toInt` and `parseInt` calls
                    // succeed and `companyIcons[cs3]` is read at index 0.
                    var bmSpecialType = UiHelper.getResultField(i, "specialType", records1)!!
                    if (bmSpecialType == "") {
                        bmSpecialType = "0"
                    }
                    val info =
                        "Bookmark Info =" + bmId + "||" + cs3 + "||" + bmRouteSeq + "||" + bmCompanyType + "||" + bmSpecialType
                    UiHelper.logDebug(info)
                    // Looks the saved route up in the current working table by ID and company
                    // code. Only row 0 is read, hence `LIMIT 1`.
                    val records5 = UiHelper.queryDatabase(
                        "SELECT * FROM ROUTE_TT1 WHERE ROUTE_ID=? AND COMPANY_CODE=? LIMIT 1",
                        arrayListOf(
                            hashMapOf('s' to bmId),
                            hashMapOf('s' to cs3)
                        ), Main.transportDatabase!!
                    )
                    // Only bookmarks whose route passes the current filter get a row. For example,
                    // a bookmark for a route outside the chosen district is left out.
                    if (records5.isNotEmpty()) {
                        // Held in a Ref because the remove-bookmark listener reads it
                        val routeName = Ref.ObjectRef<String?>()
                        routeName.element = UiHelper.getResultField(0, "ROUTE_NAME_" + Main.languageCode, records5)
                        // `&&` binds tighter than `||`. The name gets a company prefix either on
                        // the bus panel with option 0, or on the minibus panel when
                        // `isCompanyCodeValid(4, cs3)` holds. The prefix is the string at index 4
                        // of `companyIcons[cs3]`.
                        if ((currentMenu == 1) && (currentChildMenu == 0) || (currentMenu == 2) && (UiHelper.isCompanyCodeValid(
                                4,
                                cs3
                            ))
                        ) {
                            routeName.element = a.getString(companyIcons[cs3]!![4]) + " " + routeName.element
                        }
                        // The column name is built from `Main.languageCode`; for example "TC"
                        // reads `LOC_START_TC`, one of the aliases made in `buildRouteTable`.
                        val noStart2 = UiHelper.getResultField(0, "LOC_START_" + Main.languageCode, records5)
                        val noEnd2 = UiHelper.getResultField(0, "LOC_END_" + Main.languageCode, records5)
                        BuilderConcat.appendTail(
                            StringBuilder("Have Bookmark =").append(routeName.element).append("||").append(noStart2).append("||"),
                            noEnd2
                        )
                        // "TC" and "SC" pick their own remark column, and every other language
                        // code reads the English one. The `!!` requires the column to be non-null.
                        val bmFareRemark = when (Main.languageCode) {
                            "TC" -> UiHelper.getResultField(0, "FARE_REMARK_C", records5)!!
                            "SC" -> UiHelper.getResultField(0, "FARE_REMARK_S", records5)!!
                            else -> UiHelper.getResultField(0, "FARE_REMARK_E", records5)!!
                        }

                        // Each row is a fresh binding inflated with no parent. Its `titleFrame` is
                        // added to the list at the end of this block.
                        val bookmarkData = RouteBookmarkBinding.inflate(inflater)
                        bookmarkData.routeBookmarkSpecialRemarkLabel.visibility = View.GONE
                        val sView2 =
                            UiHelper.createTransportIconView(activity, bmSpecialType.toInt(), cs3)
                        bookmarkData.remarkView.addView(sView2)

                        bookmarkData.dialog.visibility = View.GONE
                        val icons = companyIcons[cs3]
                        // The image is set only when the icon entry at the special-type index is
                        // non-zero; otherwise the view stays hidden. For example, type "0" uses
                        // entry 0.
                        if (icons!![Integer.parseInt(bmSpecialType)] != 0) {
                            bookmarkData.dialog.setImageResource(companyIcons[cs3]!![Integer.parseInt(bmSpecialType)])
                        }

                        bookmarkData.routeBookmarkRouteLabel.text = routeName.element
                        UiHelper.applyTextStyleDefaults(bookmarkData.routeBookmarkRouteLabel, R.dimen.font_size_tiny_large, 6, activity)
                        bookmarkData.routeBookmarkRouteLabel.setTypeface(null, Typeface.BOLD)
                        bookmarkData.routeBookmarkRouteLabel.contentDescription = routeName.element
                        val routeNameDetails = UiHelper.getResultField(0, "ROUTE_NAME_" + Main.languageCode, records5)
                        // For bus companies, the screen-reader text is replaced by the helper,
                        // given the company code, the plain route name and the prefix string with
                        // "@%" appended.
                        if (routeName.element != null && routeNameDetails != null && UiHelper.isBusCompany(cs3))
                        {
                            UiHelper.setTalkbackDescription(bookmarkData.routeBookmarkRouteLabel, cs3, routeNameDetails, a.getString(companyIcons[cs3]!![4]) +  "@%")
                        }

                        // Route sequence "1" reads "start to end", and any other value reverses
                        // it. Example: sequence "2" for a route from A to B shows "B to A".
                        if (bmRouteSeq == "1") {
                            (bookmarkData.routeBookmarkDestLabel as TextView).text = "$noStart2 " + a.getString(R.string.general_to) + " $noEnd2"
                        } else {
                            (bookmarkData.routeBookmarkDestLabel as TextView).text = "$noEnd2 " + a.getString(R.string.general_to) + " $noStart2"
                        }
                        UiHelper.applyTextStyleDefaults(bookmarkData.routeBookmarkDestLabel, R.dimen.font_size_short_cut, 6, activity)
                        bookmarkData.context.visibility = View.GONE
                        val closeDrawable = UiHelper.getTintedDrawable(a, R.drawable.close_icon, UiHelper.themeColors(Main.currentTheme, Main.currentMode)[46])
                        bookmarkData.fromView.setImageDrawable(closeDrawable)


                        bookmarkData.routeBookmarkRemarkLabel.visibility = View.GONE
                        if (bmFareRemark.length > 0) {
                            UiHelper.applyTextStyleDefaults(bookmarkData.routeBookmarkRemarkLabel, R.dimen.font_size_short_cut, 6, activity)
                            bookmarkData.routeBookmarkRemarkLabel.visibility = View.VISIBLE
                            // `"\\n"` in Kotlin is a backslash followed by n, so a remark stored
                            // as the text `A\nB` is shown on two lines.
                            bookmarkData.routeBookmarkRemarkLabel.text = bmFareRemark.replace("\\n", "\r\n")
                        } else {
                            bookmarkData.routeBookmarkRemarkLabel.visibility = View.GONE
                        }
                        UiHelper.logDebug("[ui check] remark_label: $bmFareRemark")

                        bookmarkData.routeBookmarkSpeakerView.visibility = View.GONE
                        if (Main.voiceoverEnable) {
                            bookmarkData.routeBookmarkSpeakerView.visibility = View.VISIBLE
                            // Every space in the route name becomes ", ". The `if`/`else` after
                            // the first `+` takes in the whole rest of the line, so the direction
                            // part follows the same rule as the destination label. Unlike history
                            // rows, this text has no fare remark or service type.
                            val voiceover =
                                routeName.element?.replace(" ", ", ") + ", " + if (bmRouteSeq == "1") noStart2 + ", " + a.getString(R.string.general_to) + ", " + noEnd2 + ", " else noEnd2 + ", " + a.getString(R.string.general_to) + ", " + noStart2 + ", "

                            bookmarkData.routeBookmarkSpeakerView.setOnClickListener(SpeakerClickListener(this, voiceover, 0))
                            UiHelper.applyBackgroundStyleOrDefault(bookmarkData.routeBookmarkSpeakerView, 34, 0, 0, activity)
                            val speakerDrawable = UiHelper.tintDrawableWithDefaults(activity, R.drawable.sound_3x, 8)
                            bookmarkData.speakerView.setImageDrawable(speakerDrawable)
                        } else {
                            bookmarkData.routeBookmarkSpeakerView.visibility = View.GONE
                        }

                        // The last argument is 0 for bookmark rows and 1 for history rows. Both
                        // listeners below get the same route ID and sequence.
                        val rOnClick = RouteInfoClickListener(this, bmId!!, bmRouteSeq!!, 0)
                        bookmarkData.titleFrame.setOnClickListener(rOnClick)

                        bookmarkData.context.setOnClickListener(
                            ActionClickListener(
                                bmId!!,
                                routeName,
                                cs3,
                                bmRouteSeq!!,
                                bmCompanyType,
                                this,
                                0
                            )
                        )
                        bookmarkList1.addView(bookmarkData.titleFrame)
                    }
                }


                // Same steps as the bookmark pass, for history. The "no result" label again
                // follows the number of saved rows, not the number of rows built.
                historyList1.removeAllViews()
                noHistoryLabel.text = a.getString(R.string.general_no_result)
                if (records2.size > 0) {
                    noHistoryLabel.visibility = View.GONE
                }
                else
                {
                    noHistoryLabel.visibility = View.VISIBLE
                }

                val length2 = records2.size
                UiHelper.logDebug("History Info = COUNT =$length2")
                for (j in 0 until length2) {
                    // History columns are upper case. The special type is normalised to "0" the
                    // same way as for bookmarks.
                    val hsId = UiHelper.getResultField(j, "ROUTE_ID", records2)
                    val cs3 = app.text.SharedHelpers.checkedResultField(j, hsId, "COMPANY_CODE", records2)
                    val hsRouteSeq = UiHelper.getResultField(j, "ROUTE_SEQ", records2)
                    val hsCompanyType = app.text.SharedHelpers.checkedResultField(j, hsRouteSeq, "ROUTE_TYPE", records2)
                    var hsSpecialType = UiHelper.getResultField(j, "SPECIAL_TYPE", records2)!!
                    if (hsSpecialType == "") {
                        hsSpecialType = "0"
                    }
                    val info =
                        "History Info =" + hsId + "||" + cs3 + "||" + hsRouteSeq + "||" + hsCompanyType + "||" + hsSpecialType
                    UiHelper.logDebug(info)
                    val records5 = UiHelper.queryDatabase(
                        "SELECT * FROM ROUTE_TT1 WHERE ROUTE_ID=? AND COMPANY_CODE=? LIMIT 1",
                        arrayListOf(
                            hashMapOf('s' to hsId),
                            hashMapOf('s' to cs3)
                        ), Main.transportDatabase!!
                    )
                    if (records5.isNotEmpty()) {
                        val noRouteName = Ref.ObjectRef<String?>()
                        noRouteName.element = UiHelper.getResultField(0, "ROUTE_NAME_" + Main.languageCode, records5)
                        if ((currentMenu == 1) && (currentChildMenu == 0) || (currentMenu == 2) && (UiHelper.isCompanyCodeValid(
                                4,
                                cs3
                            ))
                        ) {

                            noRouteName.element = a.getString(companyIcons[cs3]!![4]) + " " + noRouteName.element
                        }

                        val noStart2 = UiHelper.getResultField(0, "LOC_START_" + Main.languageCode, records5)
                        val noEnd2 = UiHelper.getResultField(0, "LOC_END_" + Main.languageCode, records5)
                        val hsFareRemark = when (Main.languageCode) {
                            "TC" -> UiHelper.getResultField(0, "FARE_REMARK_C", records5)!!
                            "SC" -> UiHelper.getResultField(0, "FARE_REMARK_S", records5)!!
                            else -> UiHelper.getResultField(0, "FARE_REMARK_E", records5)!!
                        }

                        val hsLog = "Have History =" + noRouteName.element + "||" + noStart2 + "||" + noEnd2
                        UiHelper.logDebug(hsLog)
                        val historyData = RouteBookmarkBinding.inflate(inflater)
                        val sView3 = UiHelper.createTransportIconView(a, Integer.parseInt(hsSpecialType), cs3)
                        historyData.remarkView.addView(sView3)
                        historyData.dialog.visibility = View.GONE
                        // The icon appears only when `isCompanyCodeValid` accepts the special type
                        // and code. This differs from the non-zero check used for bookmarks.
                        if (UiHelper.isCompanyCodeValid(Integer.parseInt(hsSpecialType), cs3)) {
                            historyData.dialog.setImageResource(companyIcons[cs3]!![Integer.parseInt(hsSpecialType)])
                        }

                        historyData.routeBookmarkRouteLabel.text = noRouteName.element
                        historyData.routeBookmarkRouteLabel.contentDescription = noRouteName.element

                        val routeNameDetails = UiHelper.getResultField(0, "ROUTE_NAME_" + Main.languageCode, records5)
                        if (noRouteName.element != null && routeNameDetails != null && UiHelper.isBusCompany(cs3))
                        {
                            UiHelper.setTalkbackDescription(historyData.routeBookmarkRouteLabel, cs3, routeNameDetails, a.getString(companyIcons[cs3]!![4]) +  "@%")
                        }
                        UiHelper.applyTextStyleDefaults(historyData.routeBookmarkRouteLabel, R.dimen.font_size_tiny_large, 6, activity)
                        historyData.routeBookmarkRouteLabel.setTypeface(null, Typeface.BOLD)
                        if (hsRouteSeq == "1") {
                            (historyData.routeBookmarkDestLabel as TextView).text = "$noStart2 " + a.getString(R.string.general_to) + " $noEnd2"

                        } else {
                            (historyData.routeBookmarkDestLabel as TextView).text = "$noEnd2 " + a.getString(R.string.general_to) + " $noStart2"
                        }
                        UiHelper.applyTextStyleDefaults(historyData.routeBookmarkDestLabel, R.dimen.font_size_short_cut, 6, activity)
                        if (hsFareRemark.length > 0) {
                            UiHelper.applyTextStyleDefaults(historyData.routeBookmarkRemarkLabel, R.dimen.font_size_short_cut, 6, activity)
                            historyData.routeBookmarkRemarkLabel.visibility = View.VISIBLE
                            historyData.routeBookmarkRemarkLabel.text = hsFareRemark.replace("\\n", "\r\n")
                        } else {
                            historyData.routeBookmarkRemarkLabel.visibility = View.GONE
                        }
                        // Only special types "1" to "3" show the extra label, using the name the
                        // activity holds for that type. The same name goes into `serviceType` for
                        // the spoken text, and every other type hides the label and leaves
                        // `serviceType` empty.
                        UiHelper.applyTextStyleDefaults(historyData.routeBookmarkSpecialRemarkLabel, R.dimen.font_size_short_cut, 2, activity)
                        historyData.routeBookmarkSpecialRemarkLabel.visibility = View.VISIBLE
                        var serviceType = ""
                        when (hsSpecialType) {
                            "1" -> {
                                historyData.routeBookmarkSpecialRemarkLabel.text = a.specialTypeName1
                                serviceType = a.specialTypeName1
                            }
                            "2" -> {
                                historyData.routeBookmarkSpecialRemarkLabel.text = a.specialTypeName2
                                serviceType = a.specialTypeName2
                            }
                            "3" -> {
                                historyData.routeBookmarkSpecialRemarkLabel.text = a.specialTypeName3
                                serviceType = a.specialTypeName3
                            }
                            else -> {
                                historyData.routeBookmarkSpecialRemarkLabel.visibility = View.GONE
                                serviceType = ""
                            }
                        }
                        historyData.titleFrame.setOnClickListener(
                            RouteInfoClickListener(
                                this,
                                hsId!!,
                                hsRouteSeq!!,
                                1
                            )
                        )
                        historyData.context.setOnClickListener(
                            ActionClickListener(
                                hsId!!,
                                noRouteName,
                                cs3,
                                hsRouteSeq!!,
                                hsCompanyType,
                                this,
                                1
                            )
                        )
                        // The row is added before its speaker view is set up. The changes below
                        // still show, because they act on the same view objects.
                        historyList1.addView(historyData.titleFrame)

                        historyData.routeBookmarkSpeakerView.visibility = View.GONE
                        if (Main.voiceoverEnable) {
                            historyData.routeBookmarkSpeakerView.visibility = View.VISIBLE
                            val voiceover =
                                noRouteName.element?.replace(" ", ", ") + ", " + if (hsRouteSeq == "1") noStart2 + ", " + a.getString(R.string.general_to) + ", " + noEnd2 + ", " + hsFareRemark.replace("\\n", ", ") + ", " + serviceType else noEnd2 + ", " + a.getString(R.string.general_to) + ", " + noStart2 + ", " + hsFareRemark.replace("\\n", ", ") + ", " + serviceType
                            historyData.routeBookmarkSpeakerView.setOnClickListener(SpeakerClickListener(this, voiceover, 1))
                            UiHelper.applyBackgroundStyleOrDefault(historyData.routeBookmarkSpeakerView, 34, 0, 0, activity)
                            val speakerDrawable = UiHelper.tintDrawableWithDefaults(activity, R.drawable.sound_3x, 8)
                            historyData.speakerView.setImageDrawable(speakerDrawable)
                        } else {
                            historyData.routeBookmarkSpeakerView.visibility = View.GONE
                        }
                    }
                }
            }
        }

    }

    /**
     * Gives the six MTR buttons one style, using `(2 × Main.defaultFontScale).toInt()` as the last
     * argument. The value truncates: 1.3 gives 2.6, so 2 is passed. It also sets three backgrounds
     * from colour 3 and resizes the bus, minibus and residents search panels.
     */
    fun applyButtonLayout()
    {



        with(mainLayout) {

            var layoutColumns = 2f

            transportInfoMtrButton11.apply {
                UiHelper.applyBackgroundStyleOrDefault(this, selectedPadding, selectedPadding, (layoutColumns * Main.defaultFontScale).toInt(), activity)
            }
            transportInfoMtrButton12.apply {
                UiHelper.applyBackgroundStyleOrDefault(this, selectedPadding, selectedPadding, (layoutColumns * Main.defaultFontScale).toInt(), activity)
            }
            transportInfoMtrButton2.apply {
                UiHelper.applyBackgroundStyleOrDefault(this, selectedPadding, selectedPadding, (layoutColumns * Main.defaultFontScale).toInt(), activity)
            }
            transportInfoMtrButton31.apply {
                UiHelper.applyBackgroundStyleOrDefault(this, selectedPadding, selectedPadding, (layoutColumns * Main.defaultFontScale).toInt(), activity)
            }
            transportInfoMtrButton32.apply {
                UiHelper.applyBackgroundStyleOrDefault(this, selectedPadding, selectedPadding, (layoutColumns * Main.defaultFontScale).toInt(), activity)
            }
            transportInfoMtrButton4.apply {
                UiHelper.applyBackgroundStyleOrDefault(this, selectedPadding, selectedPadding, (layoutColumns * Main.defaultFontScale).toInt(), activity)
            }



            transportInfoContentView.setBackgroundColor(getColor(3))
            transportInfoTaxi1View.setBackgroundColor(getColor(3))
            transportInfoTaxi2View.setBackgroundColor(getColor(3))


            busSearchPanel.resizeContent()
            gmbSearchPanel.resizeContent()
            residentsSearchPanel.resizeContent()
        }
    }

    /**
     * Puts localised text and text styles on the labels, buttons and tab bars. Tab bars are set
     * only if already initialised, so this can run before `initView`. The residents search mode is
     * re-applied only when menu 7 is showing.
     */
    fun applyLocalizedText()
    {
        val activity = activity
        with(mainLayout) {
            // Eight titles in `showMenu` id order, from 0 to 7; id 8 has no title here.
            val menuItems = arrayOf(
                activity.getString(R.string.transport_info_mtr),
                activity.getString(R.string.transport_info_bus),
                activity.getString(R.string.transport_info_gmb),
                activity.getString(R.string.transport_info_ferry),
                activity.getString(R.string.transport_info_tram),
                activity.getString(R.string.transport_info_taxi),
                activity.getString(R.string.transport_info_rmb),
                activity.getString(R.string.transport_info_shuttle_bus)
            )
            // Ferry tab titles in `selectFerryMenu` option order; index 3 is the tab that opens a
            // link.
            val titles = arrayOf(
                activity.getString(R.string.transport_info_ferry_inner),
                activity.getString(R.string.transport_info_ferry_outlying),
                activity.getString(R.string.transport_info_ferry_kaito),
                activity.getString(R.string.transport_info_ferry_kaito_s),
                activity.getString(R.string.transport_info_wt)
            )
            val titles2 = arrayOf(
                activity.getString(R.string.transport_info_bus_all),
                activity.getString(R.string.transport_info_bus_ctb),
                activity.getString(R.string.transport_info_bus_db),
                activity.getString(R.string.transport_info_bus_kmb),
                if (Main.showWebXBI2View) activity.getString(R.string.transport_info_bus_xbc_v2) else activity.getString(R.string.transport_info_bus_xbc),
                activity.getString(R.string.transport_info_bus_lwb),
                activity.getString(R.string.transport_info_bus_mtr),
                activity.getString(R.string.transport_info_bus_nlb),
                activity.getString(R.string.transport_info_bus_nwfb),
                activity.getString(R.string.transport_info_bus_ss)
            )

            // Bus tab titles. The title at tab index i names option `menuOrder[i]` from
            // `initView`. Example: with "ctbOnly" "N", index 1 is the `transport_info_bus_nwfb`
            // title and `menuOrder[1]` is 8, which is the matching `selectBusMenu` case.
            var titles3 = arrayOf(
                activity.getString(R.string.transport_info_bus_all),
                activity.getString(R.string.transport_info_bus_ctb),
                activity.getString(R.string.transport_info_bus_kmb),
                activity.getString(R.string.transport_info_bus_lwb),
                activity.getString(R.string.transport_info_bus_nlb),
                activity.getString(R.string.transport_info_bus_db),
                if (Main.showWebXBI2View) activity.getString(R.string.transport_info_bus_xbc_v2) else activity.getString(R.string.transport_info_bus_xbc),
                activity.getString(R.string.transport_info_bus_mtr),
                activity.getString(R.string.transport_info_bus_ss)

            )

            // Read the same way as in `initView`, so the titles and `menuOrder` stay the same
            // length: 9 without option 8, 10 with it.
            val cbt_only = UiHelper.getSharedPreferencesStr2(activity, "ctbOnly", "N")
            if (cbt_only == "N") {
                titles3 = arrayOf(
                    activity.getString(R.string.transport_info_bus_all),
                    activity.getString(R.string.transport_info_bus_nwfb),
                    activity.getString(R.string.transport_info_bus_ctb),
                    activity.getString(R.string.transport_info_bus_kmb),
                    activity.getString(R.string.transport_info_bus_lwb),
                    activity.getString(R.string.transport_info_bus_nlb),
                    activity.getString(R.string.transport_info_bus_db),
                    if (Main.showWebXBI2View) activity.getString(R.string.transport_info_bus_xbc_v2) else activity.getString(
                        R.string.transport_info_bus_xbc
                    ),
                    activity.getString(R.string.transport_info_bus_mtr),
                    activity.getString(R.string.transport_info_bus_ss)

                )
            }

            // These are whichever labels `refreshBookmarkAndHistory` last assigned, or the
            // detached placeholders before the first refresh.
            noBookmarkLabel.text = activity.getString(R.string.general_no_result)
            noHistoryLabel.text = activity.getString(R.string.general_no_result)

            UiHelper.applyTextStyleDefaults(noBookmarkLabel, R.dimen.font_size_normal, 6, activity)
            UiHelper.applyTextStyleDefaults(noHistoryLabel, R.dimen.font_size_normal, 6, activity)

            if (this@TransportInfoView::menuScroll.isInitialized) {
                menuScroll.setTitles(menuItems)
            }
            transportInfoMtrLabel1.setText(R.string.transport_info_mtr_service)
            transportInfoMtrItemLabel1.setText(R.string.transport_info_mtr_general)
            transportInfoMtrItemLabel2.setText(R.string.transport_info_mtr_AE)
            transportInfoMtrItemLabel3.setText(R.string.transport_info_mtr_fare)
            transportInfoMtrLabel2.setText(R.string.transport_info_lrt)
            transportInfoLrtItemLabel1.setText(R.string.transport_info_lrt_general)
            transportInfoLrtItemLabel2.setText(R.string.transport_info_lrt_fare)
            transportInfoLrtItemLabel3.setText(R.string.transport_info_lrt_bus)
            transportInfoEtaLabel1.setText(R.string.transport_mtr_eta_arrival)
            transportInfoEtaItemLabel1.setText(R.string.transport_info_mtr_service)
            transportInfoEtaItemLabel2.setText(R.string.transport_LRT)
            transportInfoEtaItemLabel3.setText(R.string.transport_info_lrt_bus)
            transportInfoEtaItemLabel1.contentDescription = activity.getString(R.string.transport_info_mtr_service) + activity.getString(R.string.talkback_button)
            transportInfoEtaItemLabel2.contentDescription = activity.getString(R.string.transport_LRT) + activity.getString(R.string.talkback_button)
            transportInfoEtaItemLabel3.contentDescription = activity.getString(R.string.transport_info_lrt_bus) + activity.getString(R.string.talkback_button)
            transportInfoMtrItemLabel1.contentDescription = activity.getString(R.string.transport_info_mtr_general) + activity.getString(R.string.talkback_button)
            transportInfoMtrItemLabel2.contentDescription = activity.getString(R.string.transport_info_mtr_AE) + activity.getString(R.string.talkback_button)
            transportInfoMtrItemLabel3.contentDescription = activity.getString(R.string.transport_info_mtr_fare) + activity.getString(R.string.talkback_button)
            transportInfoLrtItemLabel1.contentDescription = activity.getString(R.string.transport_info_lrt_general) + activity.getString(R.string.talkback_button)
            transportInfoLrtItemLabel2.contentDescription = activity.getString(R.string.transport_info_lrt_fare) + activity.getString(R.string.talkback_button)
            transportInfoLrtItemLabel3.contentDescription = activity.getString(R.string.transport_info_lrt_bus) + activity.getString(R.string.talkback_button)
            UiHelper.applyTextStyleDefaults(transportInfoMtrItemLabel1, R.dimen.font_size_little_large, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoMtrItemLabel2, R.dimen.font_size_little_large, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoMtrItemLabel3, R.dimen.font_size_little_large, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoLrtItemLabel1, R.dimen.font_size_little_large, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoLrtItemLabel2, R.dimen.font_size_little_large, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoLrtItemLabel3, R.dimen.font_size_little_large, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoEtaItemLabel1, R.dimen.font_size_little_large, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoEtaItemLabel2, R.dimen.font_size_little_large, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoEtaItemLabel3, R.dimen.font_size_little_large, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoMtrLabel1, R.dimen.font_size_little_large, 0, activity)
            UiHelper.applyTextStyleDefaults(transportInfoMtrLabel2, R.dimen.font_size_little_large, 0, activity)
            UiHelper.applyTextStyleDefaults(transportInfoEtaLabel1, R.dimen.font_size_little_large, 0, activity)
            transportInfoMtrLabel1.setTypeface(null, Typeface.BOLD)
            transportInfoMtrLabel2.setTypeface(null, Typeface.BOLD)
            transportInfoEtaLabel1.setTypeface(null, Typeface.BOLD)
            transportInfoBusBookmarkLabel.setText(R.string.general_my_bookmark)
            transportInfoBusHistoryLabel.setText(R.string.general_search_history)
            transportInfoBusNoBookmarkLabel.setText(R.string.general_no_result)
            transportInfoResidentsNoHistoryLabel.setText(R.string.general_no_result)
            busSearchPanel.setHint2(activity.getString(R.string.transport_info_bus_search))
            if (this@TransportInfoView::busMenuScroll.isInitialized) {
                busMenuScroll.setTitles(titles3)
            }
            transportInfoGmbAllButton.setText(R.string.traffic_news_my_news_NA)
            transportInfoGmbHkButton.setText(R.string.traffic_news_my_news_HK)
            transportInfoGmbKlButton.setText(R.string.traffic_news_my_news_KL)
            transportInfoGmbNtButton.setText(R.string.traffic_news_my_news_NT)
            transportInfoGmbBookmarkLabel.setText(R.string.general_my_bookmark)
            transportInfoGmbHistoryLabel.setText(R.string.general_search_history)
            transportInfoGmbNoBookmarkLabel.setText(R.string.general_no_result)
            transportInfoGmbNoHistoryLabel.setText(R.string.general_no_result)
            if (this@TransportInfoView::ferryMenuScroll.isInitialized) {
                ferryMenuScroll.setTitles(titles)
            }
            transportInfoRmbContent.setText(R.string.transport_info_rmb_content)
            UiHelper.applyTextStyleDefaults(transportInfoRmbContent, R.dimen.font_size_large, 6, activity)
            transportInfoResidentsAllButton.setText(R.string.traffic_news_my_news_NA)
            transportInfoResidentsHkButton.setText(R.string.traffic_news_my_news_HK)
            transportInfoResidentsKlButton.setText(R.string.traffic_news_my_news_KL)
            transportInfoResidentsNtButton.setText(R.string.traffic_news_my_news_NT)
            transportInfoResidentsBookmarkLabel.setText(R.string.general_my_bookmark)
            transportInfoResidentsHistoryLabel.setText(R.string.general_search_history)
            transportInfoResidentsNoBookmarkLabel.setText(R.string.general_no_result)
            transportInfoResidentsNoHistoryLabel.setText(R.string.general_no_result)
            // Re-read so a mode saved since the last selection is shown when the residents panel
            // is open.
            residentsSearchMode = UiHelper.getSharedPreferencesStr2(activity, "residentsSearchMode", "S")!!
            SpecialEffectsUtils.logConcat("Residents Search Mode =", residentsSearchMode)
            if (currentMenu == 7) {
                setResidentsSearchMode(residentsSearchMode[0], false)
            }
            UiHelper.applyTextStyleDefaults(transportInfoWtLabel1, R.dimen.font_size_little_large, 35, activity)
            UiHelper.applyTextStyleDefaults(transportInfoWtItemLabel1, R.dimen.font_size_little_large, 37, activity)
            transportInfoWtLabel1.setText(R.string.transport_info_wt_service_title)
            transportInfoWtItemLabel1.setText(R.string.transport_info_wt_service)
            gmbSearchPanel.setHint2(activity.getString(R.string.transport_info_bus_search))
            UiHelper.applyTextStyleDefaults(transportInfoBusBookmarkLabel, R.dimen.font_size_normal, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoBusHistoryLabel, R.dimen.font_size_normal, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoGmbBookmarkLabel, R.dimen.font_size_normal, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoGmbHistoryLabel, R.dimen.font_size_normal, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoResidentsBookmarkLabel, R.dimen.font_size_normal, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoResidentsHistoryLabel, R.dimen.font_size_normal, 6, activity)
            transportInfoBusBookmarkLabel.setTypeface(null, Typeface.BOLD)
            transportInfoBusHistoryLabel.setTypeface(null, Typeface.BOLD)
            transportInfoGmbBookmarkLabel.setTypeface(null, Typeface.BOLD)
            transportInfoGmbHistoryLabel.setTypeface(null, Typeface.BOLD)
            transportInfoResidentsBookmarkLabel.setTypeface(null, Typeface.BOLD)
            transportInfoResidentsHistoryLabel.setTypeface(null, Typeface.BOLD)
            UiHelper.applyTextStyleDefaults(transportInfoBusNoBookmarkLabel, R.dimen.font_size_normal, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoGmbNoBookmarkLabel, R.dimen.font_size_normal, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoResidentsNoBookmarkLabel, R.dimen.font_size_normal, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoBusNoHistoryLabel, R.dimen.font_size_normal, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoGmbNoHistoryLabel, R.dimen.font_size_normal, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoResidentsNoHistoryLabel, R.dimen.font_size_normal, 6, activity)
            transportInfoTaxiButton1.text = activity.getString(R.string.transport_info_taxi_location)
            transportInfoTaxiButton2.text = activity.getString(R.string.transport_info_taxi_fare)
            transportInfoTaxi1Label.text = activity.getString(R.string.transport_info_taxi_fare_scale)
            transportInfoTaxi2Label.text = activity.getString(R.string.transport_info_taxi_other_info)
            UiHelper.applyTextStyleDefaults(transportInfoTaxi1Label, R.dimen.font_size_normal, 6, activity)
            UiHelper.applyTextStyleDefaults(transportInfoTaxi2Label, R.dimen.font_size_normal, 6, activity)
            busSearchPanel.updateTextColors()
            gmbSearchPanel.updateTextColors()
            residentsSearchPanel.updateTextColors()
        }
    }

    /**
     * Only 'S' and 'N' change the hint and mode; any other character leaves the residents search
     * panel as it was. `talkback` is passed straight to `setSearchMode`.
     */
    fun setResidentsSearchMode(searchMode: Char, talkback: Boolean)
    {
        val activity = activity
        with(residentsSearchPanel)
        {
            if (searchMode == 'S')
            {
                this.setHint2(activity.getString(R.string.transport_info_residents_search0))
                setSearchMode('S', talkback)
            }
            else
            {
                if (searchMode == 'N')
                {
                    this.setHint2(activity.getString(R.string.transport_info_residents_search1))
                    setSearchMode('N', talkback)
                }

            }
        }
    }

    /**
     * After 500 ms the activity runs a `CompanySelectLambda` built from the panel, callback,
     * company code, text and this view.
     */
    fun scheduleDelayedSearch(searchPanel: SearchFieldView, text: String, callback: String, companyCode: String)
    {
        val runnable = CompanySelectLambda(searchPanel, callback, companyCode , text,this)
        activity.runDelayed(500L, runnable)
    }



    /** Reloads the bookmark and history lists of the panel on show. */
    fun refresh() = refreshBookmarkAndHistory()

    /**
     * `true` shows the route list in place of the summary content, and `false` shows the summary.
     * Only menus 1, 2 and 7 are handled; on any other `currentMenu` nothing changes.
     */
    fun setListVisibility(isVisible: Boolean)
    {
        with(mainLayout)
        {
            if (isVisible)
            {
                when(currentMenu)
                {
                    1 -> {
                        transportInfoBusContentView.visibility = View.GONE
                        transportInfoBusRecyclerView.visibility = View.VISIBLE
                    }
                    2 -> {
                        transportInfoGmbContentView.visibility = View.GONE
                        transportInfoGmbRecyclerView.visibility = View.VISIBLE
                    }
                    7 -> {
                        transportInfoResidentsContentView.visibility = View.GONE
                        transportInfoResidentsRecyclerView.visibility = View.VISIBLE
                    }
                }
            }
            else
            {
                when(currentMenu){
                    1 -> {
                        transportInfoBusContentView.visibility = View.VISIBLE
                        transportInfoBusRecyclerView.visibility = View.GONE
                    }
                    2 -> {
                        transportInfoGmbContentView.visibility = View.VISIBLE
                        transportInfoGmbRecyclerView.visibility = View.GONE
                    }
                    7 -> {
                        transportInfoResidentsContentView.visibility = View.VISIBLE
                        transportInfoResidentsRecyclerView.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Must run before any method that touches a `lateinit` field. It wires buttons, tab bars,
     * adapters, search panels and taxi links, then applies text and styling. Last, it marks top
     * tab 1 and calls `showMenu(currentMenu)`. Tab 1 is marked even when `currentMenu` is not 1.
     */
    fun initView(fromView: String)
    {
        this.fromView = fromView
        val activity = activity
        with(mainLayout)
        {
            // Built first, because the click-listener loops further down walk these arrays.
            gmbMenuButton = arrayOf(
                transportInfoGmbAllButton,
                transportInfoGmbHkButton,
                transportInfoGmbKlButton,
                transportInfoGmbNtButton
            )
            taxiMenuButton = arrayOf(transportInfoTaxiButton1, transportInfoTaxiButton2)
            residentsMenuButton = arrayOf(
                transportInfoResidentsAllButton,
                transportInfoResidentsHkButton,
                transportInfoResidentsKlButton,
                transportInfoResidentsNtButton
            )

            // The top bar wraps the existing scroll view. The bus bar instead gets a new
            // `HorizontalScrollView`, which replaces whatever the container held, so running this
            // again leaves one bar.
            menuScroll = HorizontalTabBar(activity, transportInfoContentScrollView)
            menuScroll.eventListener = TransportMenuTabListener(this@TransportInfoView)

            val busScrollView = HorizontalScrollView(activity)
            busMenuScroll = HorizontalTabBar(activity, busScrollView)
            transportInfoBusScrollView.removeAllViews()
            transportInfoBusScrollView.addView(busScrollView)
            busMenuScroll.mode = "BUTTON"
            // Each `TransportInfoClickListener` gets its own code; codes 0 to 14 are each used
            // once in this method.
            deeplinkBusTestBtn.setOnClickListener(TransportInfoClickListener(this@TransportInfoView, 0))
            deeplinkGmbTestBtn.setOnClickListener(TransportInfoClickListener(this@TransportInfoView, 1))
            // This is held in a Ref so BusMenuListener reads the count set here. The count equals
            // the length of menuOrder below.
            val busMenuCount = Ref.IntRef()
            busMenuCount.element = 9
            // These are selectBusMenu option numbers in tab order. Option 8 is left out unless
            // "ctbOnly" is "N", and 9 is the special-service link.
            menuOrder = arrayOf(0, 1, 2, 3, 4, 5, 6, 7, 9)
            busMenuCount.element = 9
            // With "ctbOnly" set to "N", option 8 is added as the second tab, giving ten tabs;
            // otherwise there are nine.
            if (UiHelper.getSharedPreferencesStr2(activity, "ctbOnly", "N") == "N") {
                menuOrder = arrayOf(0, 8, 1, 2, 3, 4, 5, 6, 7, 9)
                busMenuCount.element = 10
            }
            busMenuScroll.eventListener = HeaderScrollListener(this@TransportInfoView, busMenuCount)

            ferryMenuScroll = HorizontalTabBar(activity, transportInfoFerryScrollView)
            ferryMenuScroll.mode = "BUTTON"
            // The ferry bar's events go to a `UiDispatcher` built with 25 and this view.
            ferryMenuScroll.eventListener = UiDispatcher(25, this@TransportInfoView)

            viewMap = hashMapOf<String, View>(
                "mtr" to transportInfoMtrView,
                "bus" to transportInfoBusView,
                "gmb" to transportInfoGmbView,
                "ferry" to transportInfoFerryView,
                "rmb" to transportInfoRmbView,
                "residents" to transportInfoResidentsView,
                "taxi" to transportInfoTaxiView,
                "tram" to transportInfoTramView,
                "wt" to transportInfoWtView
            )
            transportInfoEtaItemView1.setOnClickListener(TransportInfoClickListener(this@TransportInfoView, 2))
            transportInfoEtaItemView2.setOnClickListener(TransportInfoClickListener(this@TransportInfoView, 3))
            transportInfoEtaItemView3.setOnClickListener(TransportInfoClickListener(this@TransportInfoView, 4))
            transportInfoMtrItemView1.setOnClickListener(TransportInfoClickListener(this@TransportInfoView, 5))
            transportInfoMtrItemView2.setOnClickListener(TransportInfoClickListener(this@TransportInfoView, 6))
            transportInfoMtrItemView3.setOnClickListener(TransportInfoClickListener(this@TransportInfoView, 7))
            transportInfoLrtItemView1.setOnClickListener(TransportInfoClickListener(this@TransportInfoView, 8))
            transportInfoLrtItemView2.setOnClickListener(TransportInfoClickListener(this@TransportInfoView, 9))
            transportInfoLrtItemView3.setOnClickListener(TransportInfoClickListener(this@TransportInfoView, 10))

            // The cast does not copy: the adapter holds `busRoutes` itself, which `selectBusMenu`
            // clears. The second `BusListLambda` argument runs 0 to 4 across the bus, minibus,
            // ferry, tram and residents lists.
            busAdapter = MultiItemAdapter(activity, busRoutes as ArrayList<Any>, BusListLambda(this@TransportInfoView, 0), 3)
            transportInfoBusRecyclerView.adapter = busAdapter
            transportInfoBusRecyclerView.layoutManager = LinearLayoutManager(activity)
            busSearchPanel.initKeyboard(this@TransportInfoView, busAdapter, busRoutes)
            busSearchPanel.setSearchMode('S', false)
            // The container is cleared first so the search view has only this one parent.
            transportInfoBusSearchFieldView.removeAllViews()
            transportInfoBusSearchFieldView.addView(busSearchPanel.searchFieldView)

            gmbAdapter = MultiItemAdapter(activity, gmbRoutes as ArrayList<Any>, BusListLambda(this@TransportInfoView, 1), 3)
            transportInfoGmbRecyclerView.adapter = gmbAdapter
            transportInfoGmbRecyclerView.layoutManager = LinearLayoutManager(activity)
            gmbSearchPanel.initKeyboard(this@TransportInfoView, gmbAdapter, gmbRoutes)
            gmbSearchPanel.setHint2(activity.getString(R.string.transport_info_bus_search))
            gmbSearchPanel.setSearchMode('S', false)
            transportInfoGmbSearchFieldView.removeAllViews()
            transportInfoGmbSearchFieldView.addView(gmbSearchPanel.searchFieldView)
            // Each minibus button passes its index, plus 0; the residents buttons further down
            // pass 1.
            for (index in gmbMenuButton.indices) {
                gmbMenuButton[index].setOnClickListener(ItemClickListener(this@TransportInfoView, index, 0))
            }

            ferryAdapter = MultiItemAdapter(activity, ferryRoutes as ArrayList<Any>, BusListLambda(this@TransportInfoView, 2), 3)
            transportInfoFerryRecyclerView.adapter = ferryAdapter
            transportInfoFerryRecyclerView.layoutManager = LinearLayoutManager(activity)
            ferrySearchPanel.initKeyboard(this@TransportInfoView, ferryAdapter, ferryRoutes)
            ferrySearchPanel.setSearchMode('S', false)
            transportInfoFerrySearchFieldView.removeAllViews()
            transportInfoFerrySearchFieldView.addView(ferrySearchPanel.searchFieldView)

            tramAdapter = MultiItemAdapter(activity, tramRoutes as ArrayList<Any>, BusListLambda(this@TransportInfoView, 3), 3)
            transportInfoTramRecyclerView.adapter = tramAdapter
            transportInfoTramRecyclerView.layoutManager = LinearLayoutManager(activity)
            tramSearchPanel.initKeyboard(this@TransportInfoView, tramAdapter, tramRoutes)
            tramSearchPanel.setSearchMode('S', false)

            transportInfoTaxiButton1.setOnClickListener(TransportInfoClickListener(this@TransportInfoView, 11))
            transportInfoTaxiButton2.setOnClickListener(TransportInfoClickListener(this@TransportInfoView, 12))
            // The taxi links are held in `Ref`s and default to "". A language code other than TC,
            // SC or EN leaves both empty.
            val fareUrl = Ref.ObjectRef<String?>()
            fareUrl.element = ""
            val otherUrl = Ref.ObjectRef<String?>()
            otherUrl.element = ""
            val configs = Main.routeCache
            // Config lookup is skipped when the cache is null or empty.
            if (configs != null && configs.size > 0) {
                try {
                    when (Main.languageCode) {
                        "TC" -> {
                            fareUrl.element = (configs["TAXI_FARE_URL"]!! as ConfigValue).tc
                            otherUrl.element = (configs["TAXI_OTHER_URL"]!! as ConfigValue).tc
                        }
                        "SC" -> {
                            fareUrl.element = (configs["TAXI_FARE_URL"]!! as ConfigValue).sc
                            otherUrl.element = (configs["TAXI_OTHER_URL"]!! as ConfigValue).sc
                        }
                        "EN" -> {
                            fareUrl.element = (configs["TAXI_FARE_URL"]!! as ConfigValue).en
                            otherUrl.element = (configs["TAXI_OTHER_URL"]!! as ConfigValue).en
                        }
                    }
                } catch (e: NullPointerException) {
                    // A missing taxi link entry leaves the link empty
                }
            }
            transportInfoTaxi1View.setOnClickListener(TaxiUrlClickListener(fareUrl, this@TransportInfoView, 0))
            transportInfoTaxi2View.setOnClickListener(TaxiUrlClickListener(otherUrl, this@TransportInfoView, 1))

            residentsAdapter = MultiItemAdapter(activity, residentsRoutes as ArrayList<Any>, BusListLambda(this@TransportInfoView, 4), 3)
            transportInfoResidentsRecyclerView.adapter = residentsAdapter
            transportInfoResidentsRecyclerView.layoutManager = LinearLayoutManager(activity)
            residentsSearchPanel.initKeyboard(this@TransportInfoView, residentsAdapter, residentsRoutes)
            // The residents search panel shows its option view, with listener code 13 and a spoken
            // description; the other panels leave it as it is.
            val optionListener = TransportInfoClickListener(this@TransportInfoView, 13)
            val speechText = activity.getString(R.string.transport_info_residents_option)
            val panelBinding = residentsSearchPanel.searchFieldViewBinding
            (panelBinding.optionView as LinearLayout).visibility = View.VISIBLE
            val optionView = panelBinding.optionView as LinearLayout
            optionView.setOnClickListener(optionListener)
            optionView.contentDescription = speechText
            transportInfoResidentsSearchFieldView.removeAllViews()
            transportInfoResidentsSearchFieldView.addView(residentsSearchPanel.searchFieldView)
            for (index in residentsMenuButton.indices) {
                residentsMenuButton[index].setOnClickListener(ItemClickListener(this@TransportInfoView, index, 1))
            }
            transportInfoWtItemView1.setOnClickListener(TransportInfoClickListener(this@TransportInfoView, 14))
        }
        // Read again here, after the views are wired, and before the styling calls below use it.
        selectedTextColor = getColor(37)
        applyLocalizedText()
        applyButtonLayout()
        // Runs last, so the tab bars, arrays and adapters that `showMenu` and the select methods
        // read already exist.
        menuScroll.selectedIndex = 1
        HorizontalTabBar.refreshTabs(menuScroll)
        showMenu(currentMenu, false)
    }

    companion object
    {
        // True when `TRSTOP` has at least one row with this `STOP_ID`. It needs a non-null
        // `Main.transportDatabase`.
        @JvmStatic
        fun stopExists(searchWord : String) : Boolean {
            val items = ArrayList<HashMap<Char, String>>()
            items.add(hashMapOf('s' to searchWord))

            val records = UiHelper.queryDatabase("SELECT * FROM TRSTOP WHERE STOP_ID = ?", items, Main.transportDatabase!!)
            return records.size > 0
        }


        // Same check against the stop-to-line mapping table, but the argument goes under key 'l'
        // where `stopExists` uses 's'.
        @JvmStatic
        fun isStopOnMtrLine(searchWord: String): Boolean
        {
            val items = ArrayList<HashMap<Char, String>>()
            items.add(hashMapOf('l' to searchWord))
            val records = UiHelper.queryDatabase("SELECT * FROM MTR_POLYU_STOPLINE_MAPPING WHERE STOP_ID = ?", items, Main.transportDatabase!!)
            return records.size > 0
        }


        // "ALL" returns true without a query. Any other word is true only if some `TROUTE` row has
        // exactly that English route name.
        @JvmStatic
        fun routeExists(searchWord : String) : Boolean {
            if (searchWord != "ALL") {
                val items = ArrayList<HashMap<Char, String>>()
                items.add(hashMapOf('s' to searchWord))

                val records = UiHelper.queryDatabase("SELECT * FROM TROUTE WHERE ROUTE_NAMEE = ?", items, Main.transportDatabase!!)
                return records.size > 0
            }

            return true
        }



        // Opens the route detail screen first, then records the route. The six fields are joined
        // with "||" and split back into parameters. Example: index 123, number "1A", code C,
        // direction 1, type 1, special 0 give "123||1A||C||1||1||0". `deleteRouteHistory` gets the
        // joined string before the insert, and the history view is refreshed afterwards.
        @JvmStatic
        fun addRouteHistory(view : TransportInfoView, route : RouteInfo2)
        {

            app.text.SharedHelpers.logIntPair(view.currentMenu, "ROUTE DATA ON CLICK || ", view.currentChildMenu, " || ")

            UiHelper.openRouteDetail(view.activity, "transportInfoContentView", route.routeIdx, route.directionNo)
            val strInsert =
                route.routeIdx.toString() + "||" + route.routeNo + "||" + route.companyCode + "||" + route.directionNo + "||" + route.routeType + "||" + route.specialType

            if("ROUTE" == "ROUTE") {
                val outSplit = strInsert.split("||")
                UiHelper.deleteRouteHistory(strInsert)
                val transportInfoHistory =
                    "INSERT INTO e_routeinfo_history (ROUTE_ID, ROUTE_NAME, COMPANY_CODE, ROUTE_SEQ, ROUTE_TYPE, SPECIAL_TYPE) VALUES (?, ?, ?, ?, ?, ?)"

                // Parameters follow the column order of the INSERT. Only the special type goes
                // under key 'l'; the other five use 's'.
                val item: ArrayList<HashMap<Char, String>> = arrayListOf(
                    hashMapOf('s' to outSplit[0]),
                    hashMapOf('s' to outSplit[1]),
                    hashMapOf('s' to outSplit[2]),
                    hashMapOf('s' to outSplit[3]),
                    hashMapOf('s' to outSplit[4]),
                    hashMapOf('l' to outSplit[5])
                )

                UiHelper.executeSql(transportInfoHistory, item)
            }

            view.activity.getRouteHistoryView().refresh()
            UiHelper.logDebug("Add route to History =" + strInsert)

            val activity = view.activity
            activity.hideKeyboard()
        }

        // Returns the `ROUTE_ID` of the first `TROUTE` row whose English name equals the word. At
        // least one row must match, or the `!!` throws.
        @JvmStatic
        fun getRouteId(searchWord : String) : String {

            val items = ArrayList<HashMap<Char, String>>()
            items.add(hashMapOf('l' to searchWord))

            val records = UiHelper.queryDatabase("SELECT ROUTE_ID FROM TROUTE WHERE ROUTE_NAMEE = ?", items, Main.transportDatabase!!)
            val routeId = UiHelper.getResultField(0, "ROUTE_ID", records)!!
            return routeId
        }

    }


    /** The search field took the focus (true): the route list shows in place of the summary. */
    fun setExpanded(expanded: Boolean) = setListVisibility(expanded)
}
