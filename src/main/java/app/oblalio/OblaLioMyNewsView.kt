/*
 * Builds and drives a settings screen where the user picks followed news items: notification
 * categories, district groups, mtr stops, up to three silent periods and up to three addresses.
 * bindData must run first, because it loads each kind of choice from the mynews table into the
 * in-memory lists, builds the selectable rows from those lists, wires every click listener and
 * shows the first tab and page. Listener classes outside this file then change the lists and call
 * back into updateSilentPeriod, updateAllDistrictCheck or showPage. cleanSilentPeriods ends an
 * editing session: it drops incomplete silent periods, calls saveAllToDatabase to write
 * notification, district and silent-period rows back, and closes the screen through the activity.
 * Page and button visibility come from the shared fields currentMode, currentPage and sourceView,
 * and from whether every silent period is complete.
 */
package app.oblalio

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R

import app.binding.ItemBinding
import app.binding.SettingsLayoutHolder
import app.mynews.SilentPeriodItem
import app.quicksearch.QuickSearchDialogs
import app.ui.SpecialEffectsUtils
import app.ui2.IndexedClickListener
import app.ui2.MultiActionClickListener
import app.ui2.SwitchClickListener
import app.ui3.SettingClickListener
import app.ui4.HeaderController
import app.util2.Helpers
import app.util2.UiHelper
import app.text.SharedHelpers
import util.ViewFinder

/**
 * Owns the inflated view tree and the user's selections for one screen instance; the activity
 * serves as the Context for every view and string lookup and is also the route back to
 * getOblaLioView for summaries and closing.
 */
class OblaLioMyNewsView(val activity: MainActivity) {
    /**
     * Set to true only when districtCodes holds 19 entries, or 18 entries none of which is "-100";
     * updateAllDistrictCheck and the "0" DISTRICT row in createSelectableItem both apply this
     * rule.
     */
    var allDistrictSelected = false
    var lastIndex = 0
    /**
     * Zero selects the single-finish button layout in updateButtonVisibility and any other value
     * selects the back/next layout; this file only reads it.
     */
    var currentMode = 0
    /**
     * Written by showTab and only logged in this file.
     */
    var currentPage = 0
    val inflater: LayoutInflater = LayoutInflater.from(activity)
    /**
     * Wraps the looked-up views under the holder's own property names; these names do not match
     * the layout ids, and which view each property holds depends only on the argument position in
     * the constructor call below.
     */
    val mainLayout: SettingsLayoutHolder
    /**
     * The array order sets the page numbers used by showPage: 0 is the notification list, 1 the
     * district list, 2 the silent-period list.
     */
    val scrollViews: Array<ScrollView>

    init {
        // Inflated with no parent and attachToRoot false, so the root has no layout params yet;
        // the root must be a LinearLayout because it is cast as one when passed to the holder.
        val view = inflater.inflate(R.layout.traffic_news_my_news_view, null, false)

        // Looks up a child view of the layout, failing with the missing view's resource name
        fun <T : View> required(id: Int): T =
            ViewFinder.find<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

        // Every lookup goes through required, so an id that is missing from
        // traffic_news_my_news_view makes construction fail at once with that id's resource name,
        // rather than failing later at first use.
        val traffic_news_my_news_5_address_1_cancel_img = required<ImageView>(R.id.traffic_news_my_news_5_address_1_cancel_img)
        val traffic_news_my_news_5_address_1_cancel_view = required<LinearLayout>(R.id.traffic_news_my_news_5_address_1_cancel_view)
        val traffic_news_my_news_5_address_1_field = required<TextView>(R.id.traffic_news_my_news_5_address_1_field)
        val traffic_news_my_news_5_address_1_img = required<ImageView>(R.id.traffic_news_my_news_5_address_1_img)
        val traffic_news_my_news_5_address_1_label = required<TextView>(R.id.traffic_news_my_news_5_address_1_label)
        val traffic_news_my_news_5_address_1_view = required<LinearLayout>(R.id.traffic_news_my_news_5_address_1_view)
        val traffic_news_my_news_5_address_2_cancel_img = required<ImageView>(R.id.traffic_news_my_news_5_address_2_cancel_img)
        val traffic_news_my_news_5_address_2_cancel_view = required<LinearLayout>(R.id.traffic_news_my_news_5_address_2_cancel_view)
        val traffic_news_my_news_5_address_2_field = required<TextView>(R.id.traffic_news_my_news_5_address_2_field)
        val traffic_news_my_news_5_address_2_img = required<ImageView>(R.id.traffic_news_my_news_5_address_2_img)
        val traffic_news_my_news_5_address_2_label = required<TextView>(R.id.traffic_news_my_news_5_address_2_label)
        val traffic_news_my_news_5_address_2_view = required<LinearLayout>(R.id.traffic_news_my_news_5_address_2_view)
        val traffic_news_my_news_5_address_3_cancel_img = required<ImageView>(R.id.traffic_news_my_news_5_address_3_cancel_img)
        val traffic_news_my_news_5_address_3_cancel_view = required<LinearLayout>(R.id.traffic_news_my_news_5_address_3_cancel_view)
        val traffic_news_my_news_5_address_3_field = required<TextView>(R.id.traffic_news_my_news_5_address_3_field)
        val traffic_news_my_news_5_address_3_img = required<ImageView>(R.id.traffic_news_my_news_5_address_3_img)
        val traffic_news_my_news_5_address_3_label = required<TextView>(R.id.traffic_news_my_news_5_address_3_label)
        val traffic_news_my_news_5_address_3_view = required<LinearLayout>(R.id.traffic_news_my_news_5_address_3_view)
        val traffic_news_my_news_5_button1 = required<Button>(R.id.traffic_news_my_news_5_button1)
        val traffic_news_my_news_5_button2 = required<Button>(R.id.traffic_news_my_news_5_button2)
        val traffic_news_my_news_5_label = required<TextView>(R.id.traffic_news_my_news_5_label)
        val traffic_news_my_news_5_scrollview = required<ScrollView>(R.id.traffic_news_my_news_5_scrollview)
        val traffic_news_my_news_add = required<TextView>(R.id.traffic_news_my_news_add)
        val traffic_news_my_news_child = required<LinearLayout>(R.id.traffic_news_my_news_child)
        val traffic_news_my_news_district_button_back = required<Button>(R.id.traffic_news_my_news_district_button_back)
        val traffic_news_my_news_district_button_finish = required<Button>(R.id.traffic_news_my_news_district_button_finish)
        val traffic_news_my_news_district_button_next = required<Button>(R.id.traffic_news_my_news_district_button_next)
        val traffic_news_my_news_district_content_view = required<LinearLayout>(R.id.traffic_news_my_news_district_content_view)
        val traffic_news_my_news_district_label = required<TextView>(R.id.traffic_news_my_news_district_label)
        val traffic_news_my_news_district_scrollview = required<ScrollView>(R.id.traffic_news_my_news_district_scrollview)
        val traffic_news_my_news_edit_address_content = required<LinearLayout>(R.id.traffic_news_my_news_edit_address_content)
        val traffic_news_my_news_edit_address_detail_label = required<TextView>(R.id.traffic_news_my_news_edit_address_detail_label)
        val traffic_news_my_news_edit_address_img = required<ImageView>(R.id.traffic_news_my_news_edit_address_img)
        val traffic_news_my_news_edit_address_label = required<TextView>(R.id.traffic_news_my_news_edit_address_label)
        val traffic_news_my_news_edit_address_view = required<LinearLayout>(R.id.traffic_news_my_news_edit_address_view)
        val traffic_news_my_news_edit_district_container = required<LinearLayout>(R.id.traffic_news_my_news_edit_district_container)
        val traffic_news_my_news_edit_district_content = required<LinearLayout>(R.id.traffic_news_my_news_edit_district_content)
        val traffic_news_my_news_edit_district_detail_label = required<TextView>(R.id.traffic_news_my_news_edit_district_detail_label)
        val traffic_news_my_news_edit_district_img = required<ImageView>(R.id.traffic_news_my_news_edit_district_img)
        val traffic_news_my_news_edit_district_label = required<TextView>(R.id.traffic_news_my_news_edit_district_label)
        val traffic_news_my_news_edit_district_view = required<LinearLayout>(R.id.traffic_news_my_news_edit_district_view)
        val traffic_news_my_news_edit_mtr_content = required<LinearLayout>(R.id.traffic_news_my_news_edit_mtr_content)
        val traffic_news_my_news_edit_mtr_detail_label = required<TextView>(R.id.traffic_news_my_news_edit_mtr_detail_label)
        val traffic_news_my_news_edit_mtr_img = required<ImageView>(R.id.traffic_news_my_news_edit_mtr_img)
        val traffic_news_my_news_edit_mtr_label = required<TextView>(R.id.traffic_news_my_news_edit_mtr_label)
        val traffic_news_my_news_edit_mtr_view = required<LinearLayout>(R.id.traffic_news_my_news_edit_mtr_view)
        val traffic_news_my_news_edit_notification_container = required<LinearLayout>(R.id.traffic_news_my_news_edit_notification_container)
        val traffic_news_my_news_edit_notification_content = required<LinearLayout>(R.id.traffic_news_my_news_edit_notification_content)
        val traffic_news_my_news_edit_notification_detail_label = required<TextView>(R.id.traffic_news_my_news_edit_notification_detail_label)
        val traffic_news_my_news_edit_notification_img = required<ImageView>(R.id.traffic_news_my_news_edit_notification_img)
        val traffic_news_my_news_edit_notification_label = required<TextView>(R.id.traffic_news_my_news_edit_notification_label)
        val traffic_news_my_news_edit_notification_view = required<LinearLayout>(R.id.traffic_news_my_news_edit_notification_view)
        val traffic_news_my_news_edit_silent_container = required<LinearLayout>(R.id.traffic_news_my_news_edit_silent_container)
        val traffic_news_my_news_edit_silent_content = required<LinearLayout>(R.id.traffic_news_my_news_edit_silent_content)
        val traffic_news_my_news_edit_silent_detail_label = required<TextView>(R.id.traffic_news_my_news_edit_silent_detail_label)
        val traffic_news_my_news_edit_silent_img = required<ImageView>(R.id.traffic_news_my_news_edit_silent_img)
        val traffic_news_my_news_edit_silent_label = required<TextView>(R.id.traffic_news_my_news_edit_silent_label)
        val traffic_news_my_news_edit_silent_view = required<LinearLayout>(R.id.traffic_news_my_news_edit_silent_view)
        val traffic_news_my_news_edit_view = required<LinearLayout>(R.id.traffic_news_my_news_edit_view)
        val traffic_news_my_news_header_view = required<LinearLayout>(R.id.traffic_news_my_news_header_view)
        val traffic_news_my_news_main0_view = required<LinearLayout>(R.id.traffic_news_my_news_main0_view)
        val traffic_news_my_news_main_view = required<RelativeLayout>(R.id.traffic_news_my_news_main_view)
        val traffic_news_my_news_mtr_button_back = required<Button>(R.id.traffic_news_my_news_mtr_button_back)
        val traffic_news_my_news_mtr_button_finish = required<Button>(R.id.traffic_news_my_news_mtr_button_finish)
        val traffic_news_my_news_mtr_button_next = required<Button>(R.id.traffic_news_my_news_mtr_button_next)
        val traffic_news_my_news_mtr_content_view = required<LinearLayout>(R.id.traffic_news_my_news_mtr_content_view)
        val traffic_news_my_news_mtr_label = required<TextView>(R.id.traffic_news_my_news_mtr_label)
        val traffic_news_my_news_mtr_scrollview = required<ScrollView>(R.id.traffic_news_my_news_mtr_scrollview)
        val traffic_news_my_news_notification_button_finish = required<Button>(R.id.traffic_news_my_news_notification_button_finish)
        val traffic_news_my_news_notification_button_next = required<Button>(R.id.traffic_news_my_news_notification_button_next)
        val traffic_news_my_news_notification_content_view = required<LinearLayout>(R.id.traffic_news_my_news_notification_content_view)
        val traffic_news_my_news_notification_label = required<TextView>(R.id.traffic_news_my_news_notification_label)
        val traffic_news_my_news_notification_scrollview = required<ScrollView>(R.id.traffic_news_my_news_notification_scrollview)
        val traffic_news_my_news_silent_add_item_view = required<LinearLayout>(R.id.traffic_news_my_news_silent_add_item_view)
        val traffic_news_my_news_silent_button_back = required<Button>(R.id.traffic_news_my_news_silent_button_back)
        val traffic_news_my_news_silent_button_finish = required<Button>(R.id.traffic_news_my_news_silent_button_finish)
        val traffic_news_my_news_silent_button_next = required<Button>(R.id.traffic_news_my_news_silent_button_next)
        val traffic_news_my_news_silent_label = required<TextView>(R.id.traffic_news_my_news_silent_label)
        val traffic_news_my_news_silent_scrollview = required<ScrollView>(R.id.traffic_news_my_news_silent_scrollview)

        // The arguments are positional, so reordering, adding or removing one here shifts every
        // later holder property onto a different view; the inflated root is passed last.
        mainLayout = SettingsLayoutHolder(
            traffic_news_my_news_5_address_1_cancel_view,
            traffic_news_my_news_5_address_1_field,
            traffic_news_my_news_5_address_1_view,
            traffic_news_my_news_5_address_2_cancel_view,
            traffic_news_my_news_5_address_2_field,
            traffic_news_my_news_5_address_2_view,
            traffic_news_my_news_5_address_3_cancel_view,
            traffic_news_my_news_5_address_3_field,
            traffic_news_my_news_5_address_3_view,
            traffic_news_my_news_5_button1,
            traffic_news_my_news_add,
            traffic_news_my_news_child,
            traffic_news_my_news_district_button_back,
            traffic_news_my_news_district_button_finish,
            traffic_news_my_news_district_button_next,
            traffic_news_my_news_district_content_view,
            traffic_news_my_news_district_label,
            traffic_news_my_news_district_scrollview,
            traffic_news_my_news_edit_district_container,
            traffic_news_my_news_edit_district_detail_label,
            traffic_news_my_news_edit_district_label,
            traffic_news_my_news_edit_district_view,
            traffic_news_my_news_edit_mtr_detail_label,
            traffic_news_my_news_edit_mtr_label,
            traffic_news_my_news_edit_mtr_view,
            traffic_news_my_news_edit_notification_container,
            traffic_news_my_news_edit_notification_detail_label,
            traffic_news_my_news_edit_notification_label,
            traffic_news_my_news_edit_notification_view,
            traffic_news_my_news_edit_silent_container,
            traffic_news_my_news_edit_silent_detail_label,
            traffic_news_my_news_edit_silent_label,
            traffic_news_my_news_edit_silent_view,
            traffic_news_my_news_edit_view,
            traffic_news_my_news_header_view,
            traffic_news_my_news_main0_view,
            traffic_news_my_news_mtr_button_back,
            traffic_news_my_news_mtr_button_finish,
            traffic_news_my_news_mtr_button_next,
            traffic_news_my_news_mtr_content_view,
            traffic_news_my_news_mtr_label,
            traffic_news_my_news_notification_button_finish,
            traffic_news_my_news_notification_button_next,
            traffic_news_my_news_notification_content_view,
            traffic_news_my_news_notification_label,
            traffic_news_my_news_notification_scrollview,
            traffic_news_my_news_silent_add_item_view,
            traffic_news_my_news_silent_button_back,
            traffic_news_my_news_silent_button_finish,
            traffic_news_my_news_silent_label,
            traffic_news_my_news_silent_scrollview,
            view as LinearLayout
        )
        // Only these three scroll views are switched by showPage; the other scroll views looked up
        // above keep whatever visibility the layout gives them.
        scrollViews = arrayOf(
            traffic_news_my_news_notification_scrollview,
            traffic_news_my_news_district_scrollview,
            traffic_news_my_news_silent_scrollview
        )
    }

    /**
     * Map from an Int key to a per-language name map; saveAllToDatabase parses each notification
     * code as one of these keys and reads its "EN", "TC" and "SC" entries.
     */
    val lineNames = UiHelper.getNewsCategories()
    /**
     * The code below needs keys -100 and -3..-1 for the rows in populateDistricts, plus 10..13,
     * 20..24 and 30..38 for insertDistrict; any other code kept in districtCodes must also be a
     * key here or saveAllToDatabase throws.
     */
    val districtNames = UiHelper.buildRegionTable()

    init {
        // MTR line names, built here but not kept
        linkedMapOf(
            0 to linkedMapOf("EN" to "Airport Express", "TC" to "\u6a5f\u5834\u5feb\u7dab", "SC" to "\u673a\u573a\u5feb\u7dab"),
            1 to linkedMapOf("EN" to "Kwun Tong Line", "TC" to "\u89c0\u5858\u7dab", "SC" to "\u89c2\u5858\u7dab"),
            2 to linkedMapOf("EN" to "Tsuen Wan Line", "TC" to "\u8343\u7063\u7dab", "SC" to "\u8343\u6e7e\u7dab"),
            3 to linkedMapOf("EN" to "Island Line", "TC" to "\u6e2f\u5cf6\u7dab", "SC" to "\u6e2f\u5c9b\u7dab"),
            4 to linkedMapOf("EN" to "Tung Chung Line", "TC" to "\u6771\u6d8c\u7dab", "SC" to "\u4e1c\u6d8c\u7dab"),
            5 to linkedMapOf("EN" to "Tseung Kwan O Line", "TC" to "\u5c07\u8ecd\u6fb3\u7dab", "SC" to "\u5c06\u519b\u6fb3\u7dab"),
            6 to linkedMapOf("EN" to "Disneyland Resort Line", "TC" to "\u8fea\u58eb\u5c3c\u7dab", "SC" to "\u8fea\u58eb\u5c3c\u7dab"),
            7 to linkedMapOf("EN" to "East Rail Line", "TC" to "\u6771\u9435\u7dab", "SC" to "\u4e1c\u94c1\u7dab"),
            8 to linkedMapOf("EN" to "West Rail Line", "TC" to "\u897f\u9435\u7dab", "SC" to "\u897f\u94c1\u7dab"),
            9 to linkedMapOf("EN" to "Tuen Ma Line Phase 1", "TC" to "\u5c6f\u99ac\u7dab\u4e00\u671f", "SC" to "\u5c6f\u9a6c\u7dab\u4e00\u671f"),
            10 to linkedMapOf("EN" to "South Island Line", "TC" to "\u5357\u6e2f\u5cf6\u7dab", "SC" to "\u5357\u6e2f\u5c9b\u7dab")
        )
        UiHelper.getDayNames()
    }

    /**
     * String forms of lineNames keys that are currently selected; filled from NOTIFICATION rows in
     * bindData, and populateNotifications passes it to each row as the list that decides the row's
     * check state.
     */
    val notificationCodes = arrayListOf<String>()
    /**
     * Holds group codes "-1", "-2" or "-3" in place of their member districts, plus any other
     * single codes. bindData collapses stored codes into groups and saveAllToDatabase expands each
     * group back into its member rows.
     */
    val districtCodes = arrayListOf<String>()
    /**
     * Check images of rows made with type "DISTRICT"; populateDistricts clears the list before
     * rebuilding, so it only ever holds images from the latest build.
     */
    val districtImages = arrayListOf<ImageView>()
    /**
     * Starts as a new ImageView that no layout in this file contains; updateAllDistrictCheck
     * changes only its image resource.
     */
    var allDistrictImage = ImageView(activity)

    /**
     * Filled with the current-language name column of ROAD rows rather than their code column.
     */
    val roadCodes = arrayListOf<String>()
    val mtrCodes = arrayListOf<String>()
    /**
     * Each entry maps "PERIOD" to a list of day keys from refDayNames, and "START" and "END" to
     * one-element lists of a time string, where "" means unset. The code here reads index 0 of
     * START and END on every entry without checking, so each entry must have both lists, each with
     * at least one element.
     */
    val silentPeriods = arrayListOf<LinkedHashMap<String, Any>>()
    /**
     * Entries carry "NAME", "LAT" and "LON" in the order of the rows' aux values;
     * updateAddressLabels reads only the first three.
     */
    val addresses = arrayListOf<LinkedHashMap<String, Any>>()
    /**
     * Passed to closeMyNewsSetting when the screen closes; bindData sets it from its argument, and
     * showPage overwrites it with "oblaLioView" for any page above 0.
     */
    @JvmField
    var sourceView = ""
    val header = HeaderController(activity)

    init {
        // Applies the current theme and mode when the instance is built; addSilentPeriodView
        // applies it again for each row it builds.
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    }

    /**
     * Pixels per dp for this activity; populateDistricts truncates it to an Int, so a density of
     * 2.75 gives 2.
     */
    val density = activity.resources.displayMetrics.density
    /**
     * Passed to applyControlStyle in the same argument position as the style numbers 6 and 15 used
     * elsewhere; widePadding goes with the large labels and narrowPadding with the little-large
     * labels in applyTextSizes.
     */
    val widePadding = 6
    val narrowPadding = 37

    /**
     * Rebuilds the notification rows in lineNames iteration order; a category with no name in the
     * current language gets a null label, and type "" means the row is never counted in
     * districtImages.
     */
    fun populateNotifications() {
        (mainLayout.rowDivider as LinearLayout).removeAllViews()
        for ((key, nm) in lineNames) {
            val name = nm[Main.languageCode] as String?
            (mainLayout.rowDivider as LinearLayout).addView(createSelectableItem(key.toString(), name, notificationCodes, ""))
        }
    }

    /**
     * Builds one silent-period row for silentPeriods[refCurrentID] and appends it to the holder's
     * bodyLayout. The day chips read their selection through the activity's instance, so this
     * method only works correctly when called on that same instance with an index that exists.
     */
    fun addSilentPeriodView(refCurrentID: Int, refCurrentTime1: String, refCurrentTime2: String, period: ArrayList<String>) {
        val context = activity
        val item = SilentPeriodItem()
        item.refContext = context

        // Each period gets its own freshly inflated child layout, so calling this again for the
        // same index adds a second row unless bodyLayout has been cleared first.
        val rootView = LayoutInflater.from(context).inflate(R.layout.traffic_news_my_news_child_view, null, false)

        // Looks up a child view of the layout, failing with the missing view's resource name
        fun <T : View> required(id: Int): T =
            ViewFinder.find<T>(rootView, id)
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

        val traffic_news_child_view = required<LinearLayout>(R.id.traffic_news_child_view)
        val traffic_news_my_news_day_label = required<TextView>(R.id.traffic_news_my_news_day_label)
        val traffic_news_my_news_day_radio = required<RadioGroup>(R.id.traffic_news_my_news_day_radio)
        val traffic_news_my_news_day_scrollview = required<HorizontalScrollView>(R.id.traffic_news_my_news_day_scrollview)
        val traffic_news_my_news_flexbox = required<FlexboxLayout>(R.id.traffic_news_my_news_flexbox)
        val traffic_news_my_news_minus = required<TextView>(R.id.traffic_news_my_news_minus)
        val traffic_news_my_news_off = required<TextView>(R.id.traffic_news_my_news_off)
        val traffic_news_my_news_off_label = required<TextView>(R.id.traffic_news_my_news_off_label)
        val traffic_news_my_news_on = required<TextView>(R.id.traffic_news_my_news_on)
        val traffic_news_my_news_on_label = required<TextView>(R.id.traffic_news_my_news_on_label)
        val traffic_news_my_news_remove_item_view = required<LinearLayout>(R.id.traffic_news_my_news_remove_item_view)

        // Positional binding of the row's views; the code below reaches them only through this
        // binding's property names, so the argument order decides which view each name refers to.
        item.refBinding = QuickSearchDialogs(
            traffic_news_child_view,
            rootView as LinearLayout,
            traffic_news_my_news_day_label,
            traffic_news_my_news_day_radio,
            traffic_news_my_news_day_scrollview,
            traffic_news_my_news_flexbox,
            traffic_news_my_news_off,
            traffic_news_my_news_off_label,
            traffic_news_my_news_on,
            traffic_news_my_news_on_label,
            traffic_news_my_news_remove_item_view
        )

        // Density comes from the theme-aware display metrics, and the chip margins and padding
        // below scale with it.
        item.refContextDensity = SpecialEffectsUtils.getDisplayMetricsFor(Main.currentTheme, Main.currentMode, context).density
        arrayListOf(
            context.getString(R.string.general_weekday_mon),
            context.getString(R.string.general_weekday_tue),
            context.getString(R.string.general_weekday_wed),
            context.getString(R.string.general_weekday_thu),
            context.getString(R.string.general_weekday_fri),
            context.getString(R.string.general_weekday_sat),
            context.getString(R.string.general_weekday_sun),
            context.getString(R.string.general_ph)
        )
        // Insertion order sets chip order: keys 1..7 for the weekday strings, then key 0 for the
        // general_ph string last. The keys, as strings, are what a period's PERIOD list stores.
        item.refDayNames = linkedMapOf(
            1 to context.getString(R.string.general_weekday_mon),
            2 to context.getString(R.string.general_weekday_tue),
            3 to context.getString(R.string.general_weekday_wed),
            4 to context.getString(R.string.general_weekday_thu),
            5 to context.getString(R.string.general_weekday_fri),
            6 to context.getString(R.string.general_weekday_sat),
            7 to context.getString(R.string.general_weekday_sun),
            0 to context.getString(R.string.general_ph)
        )

        item.refCurrentDay = ""
        item.refCurrentTime1 = ""
        item.refCurrentTime2 = ""
        item.refCurrentID = refCurrentID
        item.refCurrentTime1 = refCurrentTime1
        item.refCurrentTime2 = refCurrentTime2

        val refBinding = item.refBinding
        val dayLabel = (refBinding.fromStopSeq as TextView)
        // The label numbers rows from one, so index 0 shows the day string followed by " 1".
        dayLabel.text = context.getString(R.string.traffic_news_my_news_page4_day) + " " + (refCurrentID + 1)
        // The remove listener gets the row's index at build time; the caller must rebuild the rows
        // after any removal, as updateSilentPeriod does, or later rows keep stale indices.
        val removeListener = IndexedClickListener(item, refCurrentID, 21)
        val removeRow = (refBinding.mtrStopList as LinearLayout)
        removeRow.setOnClickListener(removeListener)
        // Gives the remove control a spoken description made from the remove and time strings.
        Helpers.setContentDescription(context.getString(R.string.talkback_remove),
            context.getString(R.string.traffic_news_my_news_time), removeRow)

        // Cleared first so that each pass over refDayNames adds exactly one chip per day.
        val dayView = (refBinding.fromStopId as FlexboxLayout)
        dayView.removeAllViews()
        for ((key, name) in item.refDayNames) {
            val dayText = key.toString()
            // The selection is read through context.getOblaLioMyNewsView(), not through this
            // object. refCurrentID must be a valid index into that instance's silentPeriods.
            val currentSelection = context.getOblaLioMyNewsView().silentPeriods[item.refCurrentID]["PERIOD"] as ArrayList<String>

            val newTextView = TextView(context)
            newTextView.isClickable = true

            val refContextDensity = item.refContextDensity
            // With a density of 2.0 this gives a 20 px top margin and vertical padding, a 40 px
            // horizontal padding, and a 10 px right margin from the line below.
            val extraMargin = (10 * refContextDensity).toInt()
            val extraPadding = (20 * refContextDensity).toInt()

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.RIGHT
            params.setMargins(0, extraMargin, (5 * refContextDensity).toInt(), 0)

            newTextView.layoutParams = params
            newTextView.setPadding(extraPadding, extraMargin, extraPadding, extraMargin)
            newTextView.text = name
            // getDimension returns pixels and is truncated to an Int, then divided by density
            // because the textSize setter takes scaled units. For example, 36 px at fontAdjust 1.0
            // and density 2.0 gives 18.
            val resY = context.resources.getDimension(R.dimen.font_size_large).toInt()
            val setY = resY.toFloat()
            newTextView.textSize = setY * Main.fontAdjust / context.resources.displayMetrics.density
            newTextView.setBackgroundResource(R.drawable.shape_round_10)

            // A selected day gets style 8, text color 18 and a spoken prefix marking it selected;
            // an unselected day gets style 3 and color 6.
            if (currentSelection.contains(dayText)) {
                UiHelper.applyBackgroundStyleOrDefault(newTextView, 8, 8, 2, item.refContext)
                newTextView.setTextColor(UiHelper.getColorResource(item.refContext, 18))
                newTextView.contentDescription = context.getString(R.string.talkback_selected) + newTextView.text
            }
            else {
                UiHelper.applyBackgroundStyleOrDefault(newTextView, 3, 8, 2, item.refContext)
                newTextView.setTextColor(UiHelper.getColorResource(item.refContext, 6))
                newTextView.contentDescription = newTextView.text
            }
            // The click listener gets the day key, the live selection list and its own chip, so it
            // can update both the stored period and how the chip looks.
            newTextView.setOnClickListener(SilentDayClickListener(item, dayText, currentSelection, newTextView, 5))
            dayView.addView(newTextView)
        }
        // Empty start or end times are shown as "-" so the tappable time field never has zero
        // width.
        val timePanel = (refBinding.toMtrStopId as TextView)
        if (item.refCurrentTime1 == "") {
            timePanel.text = "-"
        } else {
            timePanel.text = item.refCurrentTime1
        }
        val sampleLabel = (refBinding.toStopId as TextView)
        if (item.refCurrentTime2 == "") {
            sampleLabel.text = "-"
        } else {
            sampleLabel.text = item.refCurrentTime2
        }
        // Argument 0 marks the start-time field and 1 the end-time field for the toggle listener.
        timePanel.setOnClickListener(MyNewsToggleListener(item, 0))
        sampleLabel.setOnClickListener(MyNewsToggleListener(item, 1))
        val railPane = (refBinding.companyCode as HorizontalScrollView)
        // Resets the horizontal scroller, which otherwise could keep the offset of a recycled
        // position.
        railPane.scrollTo(0, 0)
        if (item.refCurrentDay != "") {
            val currRadio = (refBinding.toStopSeq as RadioGroup).findViewById<RadioButton>(0)!!
            currRadio.performClick()
            val textPos = IntArray(2)
            currRadio.getLocationInWindow(textPos)
            val realX = textPos[0] - (20 * context.resources.displayMetrics.density).toInt()
            UiHelper.logDebug("SCROLL TO  " + realX)
            railPane.scrollTo(realX, 0)
        }

        // Styles the row's labels; the times use the little-large size and the other labels the
        // large size, all with style 6.
        UiHelper.applyControlStyle(dayLabel, R.dimen.font_size_large, 6, item.refContext)
        UiHelper.applyControlStyle((refBinding.callFrom as TextView), R.dimen.font_size_large, 6, item.refContext)
        UiHelper.applyControlStyle((refBinding.fromMtrStopId as TextView), R.dimen.font_size_large, 6, item.refContext)
        UiHelper.applyControlStyle(timePanel, R.dimen.font_size_little_large, 6, item.refContext)
        UiHelper.applyControlStyle(sampleLabel, R.dimen.font_size_little_large, 6, item.refContext)
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)
        UiHelper.applyBackgroundStyleOrDefault((refBinding.routeId as LinearLayout), 16, 0, 0, item.refContext)

        // Rows are appended to bodyLayout, which populateSilentPeriods clears before it calls this
        // method once per period in index order.
        val container = mainLayout.bodyLayout
        val bindingMain = (refBinding.routeSeq as LinearLayout)
        // Each period row fills the width of oblaLioMyNewsChild. Rows are appended in index
        // order.
        bindingMain.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        container.addView(bindingMain)
    }

    /**
     * Counts codes rather than checking which ones are present. For example, 19 codes gives
     * all-selected, and 18 codes that include "-100" gives not-selected.
     */
    fun updateAllDistrictCheck() {
        if (districtCodes.size == 19 || (districtCodes.size == 18 && !districtCodes.contains("-100"))) {
            allDistrictImage.setImageResource(R.drawable.select_1)
            allDistrictSelected = true
        } else {
            allDistrictImage.setImageResource(R.drawable.select_0)
            allDistrictSelected = false
        }
    }

    /**
     * Removes every period that has no days, no start time or no end time, saves everything and
     * closes the screen. For example, with periods [complete, missing END, no days], indices [1,
     * 2] are collected and then removed as 2 and then 1.
     */
    fun cleanSilentPeriods() {
        UiHelper.logDebug("[tnmnsv silent] currPage: " + currentPage)
        // 1. Build a list of indices to remove
        val indicesToRemove = arrayListOf<Int>()

        for (index in silentPeriods.indices) {
            val period = silentPeriods[index]

            // Periods built by bindData always have one-element START and END lists, so index 0
            // exists for them.
            val isInvalid =
                (period["PERIOD"] as ArrayList<String>).size == 0 ||
                        (period["START"] as ArrayList<String>)[0] == "" ||
                        (period["END"] as ArrayList<String>)[0] == ""

            if (isInvalid) {
                indicesToRemove.add(index)
                SharedHelpers.logInt(index, "[tnmnsv silent] removeList add: ")
            }
        }

        // 2. Remove from end to start to avoid index shifting issues
        if (indicesToRemove.isNotEmpty()) {
            // Removing from the highest index down keeps the indices still waiting in the list
            // valid, since removeAt shifts only later elements.
            for (i in indicesToRemove.size - 1 downTo 0) {
                UiHelper.logDebug("[tnmnsv silent] removeList[" + i + "]: " + indicesToRemove.get(i))
                val targetIndex = indicesToRemove.get(i)
                // Each removal also rebuilds every silent-period row and refreshes button
                // visibility through updateSilentPeriod.
                updateSilentPeriod('R', targetIndex)
            }
        }

        // 3. Print cleaned result
        for (i in silentPeriods.indices) {
            UiHelper.logDebug("[tnmnsv silent] silentPeriodArray[" + i + "]: " + silentPeriods.get(i))
        }
        // Saving happens after the clean-up, so incomplete periods never reach the table; the
        // close call then uses sourceView as it is at this moment.
        saveAllToDatabase()
        activity.getOblaLioView().closeMyNewsSetting(sourceView)
    }

    /**
     * Builds one check-marked row and returns its root layout; the caller adds it to a container.
     * The check state comes from codeArray membership, except for the DISTRICT row with id "0",
     * which uses the all-districts count rule.
     */
    fun createSelectableItem(itemId: String, itemName: String?, codeArray: ArrayList<String>, type: String): LinearLayout {

        val itemBinding = ItemBinding.inflateOblaLioItem(inflater)

        val slugLabel = itemBinding.labelView
        slugLabel.text = itemName

        // Same sizing rule as the day chips, except that fontAdjust is applied before the division
        // by density.
        val resY = activity.resources.getDimension(R.dimen.font_size_large).toInt()
        val setY = resY.toFloat() * Main.fontAdjust
        val finalSize = (setY / activity.resources.displayMetrics.density)

        slugLabel.textSize = finalSize
        slugLabel.setTextColor(getColor(6))
        // Color 26 tints the check image, so both the select_0 and select_1 drawables show in that
        // color.
        val chartColor = getColor(26)
        val remarkView = itemBinding.imageView
        remarkView.setColorFilter(chartColor)

        if (type == "DISTRICT" && itemId == "0") {
            // This is the negation of the condition in updateAllDistrictCheck, so both places
            // agree on when all districts count as selected, and both set allDistrictSelected to
            // match.
            if (districtCodes.size != 19 && (districtCodes.size != 18 || districtCodes.contains("-100"))) {
                remarkView.setImageResource(R.drawable.select_0)
                remarkView.contentDescription = ""
                allDistrictSelected = false
            } else {
                remarkView.setImageResource(R.drawable.select_1)
                remarkView.contentDescription = activity.getString(R.string.talkback_selected)
                allDistrictSelected = true
            }
        } else {
            // A row is checked only when its id string is an exact element of codeArray; unchecked
            // rows get an empty content description.
            if (codeArray.contains(itemId)) {
                remarkView.setImageResource(R.drawable.select_1)
                remarkView.contentDescription = activity.getString(R.string.talkback_selected)
            } else {
                remarkView.setImageResource(R.drawable.select_0)
                remarkView.contentDescription = ""
            }
        }

        // Only rows of type DISTRICT are tracked, which in this file means the group rows -3..-1
        // that populateDistricts builds.
        if (type == "DISTRICT") {
            districtImages.add(remarkView)
        }

        // The listener receives the same codeArray object that set the initial check state,
        // together with the row's binding, so a toggle can update both the list and the image.
        val slugActionListener = MultiActionClickListener(this, itemId, type, itemBinding, codeArray, 3)
        val slugLayout = itemBinding.rootLayout
        slugLayout.setOnClickListener(slugActionListener)
        return slugLayout
    }

    /**
     * Resolves a numbered style color against the activity; the same numbers are used throughout
     * this file for backgrounds and text.
     */
    fun getColor(style: Int): Int {
        val tempContext = activity as Context
        return UiHelper.getColorResource(tempContext, style)
    }

    fun getSourceView(): String {
        return sourceView
    }

    /**
     * Passes -1 for both sizes, which is the value of LayoutParams.MATCH_PARENT, before returning
     * the holder's footerDivider layout.
     */
    fun getRootView(): LinearLayout {
        val refBinding = mainLayout
        SharedHelpers.setLinearLayoutSize(-1, -1, refBinding.footerDivider as LinearLayout)
        return refBinding.footerDivider as LinearLayout
    }

    /**
     * Deletes the five row types this screen owns and then writes them again from the lists; ROAD,
     * MTR and ADDRESS rows stay as they are. A throw partway through leaves only the rows written
     * so far.
     */
    fun saveAllToDatabase() {
        // Only the NOTIFICATION, DISTRICT and SILENTPERIOD* rows are cleared first. The loops
        // below then write them back from the in-memory lists.
        UiHelper.executeSql("DELETE FROM mynews WHERE type IN ('NOTIFICATION', 'DISTRICT', 'SILENTPERIOD', 'SILENTPERIODSTART', 'SILENTPERIODEND')", null)

        for (index in notificationCodes.indices) {
            // Notification codes must parse as Int and exist as keys of lineNames. Otherwise toInt
            // or !! throws partway through, after those rows have already been cleared.
            val en = lineNames[notificationCodes[index].toInt()]!!["EN"]!!
            val tc = lineNames[notificationCodes[index].toInt()]!!["TC"]!!
            val sc = lineNames[notificationCodes[index].toInt()]!!["SC"]!!
            UiHelper.executeSql(
                "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('NOTIFICATION', ?, ?, ?, ?, 0)",
                arrayListOf(
                    hashMapOf('s' to notificationCodes[index]),
                    hashMapOf('s' to en),
                    hashMapOf('s' to tc),
                    hashMapOf('s' to sc)
                )
            )
        }
        // The lists are logged after their rows are inserted.
        UiHelper.logDebug("GO INSERT NOTIFICATION " + notificationCodes)

        // Group codes expand into their members: "-1" writes 10..13 (four rows), "-2" writes
        // 20..24 (five rows), "-3" writes 30..38 (nine rows). Any other code, such as "-100",
        // writes one row with its own names from districtNames.
        for (i in districtCodes.indices) {
            if (districtCodes[i].toInt() == -1) {
                for (j in 10..13) {
                    insertDistrict(j)
                }
            } else if (districtCodes[i].toInt() == -2) {
                for (j in 20..24) {
                    insertDistrict(j)
                }
            } else if (districtCodes[i].toInt() == -3) {
                for (j in 30..38) {
                    insertDistrict(j)
                }
            } else {
                val en = districtNames[districtCodes[i].toInt()]!!["EN"]!!
                val tc = districtNames[districtCodes[i].toInt()]!!["TC"]!!
                val sc = districtNames[districtCodes[i].toInt()]!!["SC"]!!
                UiHelper.executeSql(
                    "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('DISTRICT', ?, ?, ?, ?, 0)",
                    arrayListOf(
                        hashMapOf('s' to districtCodes[i]),
                        hashMapOf('s' to en),
                        hashMapOf('s' to tc),
                        hashMapOf('s' to sc)
                    )
                )
            }
        }
        UiHelper.logDebug("GO INSERT DISTRICT " + districtCodes)

        // Each period's position i becomes the aux value of all its rows. For example, period 0
        // with days ["1","2"] writes two SILENTPERIOD rows, one SILENTPERIODSTART row and one
        // SILENTPERIODEND row, all with aux "0".
        for (i in silentPeriods.indices) {
            val dayList = silentPeriods[i]["PERIOD"] as ArrayList<String>
            for (j in dayList.indices) {
                UiHelper.executeSql(
                    "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('SILENTPERIOD', ?, '', '', '', ?)",
                    arrayListOf(
                        hashMapOf('s' to dayList[j]),
                        hashMapOf('l' to i.toString())
                    )
                )
            }
            UiHelper.executeSql(
                "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('SILENTPERIODSTART', ?, '', '', '', ?)",
                arrayListOf(
                    hashMapOf('s' to (silentPeriods[i]["START"] as ArrayList<String>)[0]),
                    hashMapOf('l' to i.toString())
                )
            )
            UiHelper.executeSql(
                "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('SILENTPERIODEND', ?, '', '', '', ?)",
                arrayListOf(
                    hashMapOf('s' to (silentPeriods[i]["END"] as ArrayList<String>)[0]),
                    hashMapOf('l' to i.toString())
                )
            )
        }
        UiHelper.logDebug("GO INSERT SILENT PERIOD " + silentPeriods)

        val mainContext = activity
        // Applies the stored settings right after writing them.
        UiHelper.applyMyNewsSetting(mainContext, null)
        // Clearing this flag makes the next bindData read mtr codes and silent periods from the
        // table instead of using its built-in defaults.
        UiHelper.setSharedPreferencesBoolean(mainContext, "myOblaLioSettingOn", false)
    }

    // Inserts one district of a district group, looked up by its code
    private fun insertDistrict(j: Int) {
        val en = (Helpers.getRequired(j, districtNames) as LinkedHashMap<String, String>)["EN"]!!
        val tc = (Helpers.getRequired(j, districtNames) as LinkedHashMap<String, String>)["TC"]!!
        val sc = (Helpers.getRequired(j, districtNames) as LinkedHashMap<String, String>)["SC"]!!
        UiHelper.executeSql(
            "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('DISTRICT', ?, ?, ?, ?, 0)",
            arrayListOf(
                hashMapOf('s' to j.toString()),
                hashMapOf('s' to en),
                hashMapOf('s' to tc),
                hashMapOf('s' to sc)
            )
        )
    }

    /**
     * Makes the scroll view at position row visible and the others INVISIBLE, so hidden pages keep
     * their layout space. A row outside 0..2 hides all three. It then refreshes the buttons.
     */
    fun showPage(row: Int) {
        if (row > 0) {
            sourceView = "oblaLioView"
        }
        for (i in scrollViews.indices) {
            if (i == row) {
                scrollViews[i].visibility = View.VISIBLE
            } else {
                scrollViews[i].visibility = View.INVISIBLE
            }
        }
        updateButtonVisibility()
    }

    /**
     * Resets all three address slots to the fill prompt with their cancel views hidden and slots
     * two and three not clickable, then fills them in a cascade. Slot n+1 becomes clickable, with
     * style 2, only when slot n has a non-empty name. For example, addresses ["Home", ""] shows
     * Home in slot one, enables slot two and leaves slot three disabled.
     */
    fun updateAddressLabels() {
        val refMainLayout = mainLayout
        val label1 = refMainLayout.titleText
        label1.text = activity.getString(R.string.traffic_news_my_news_fill)
        UiHelper.applyControlStyle(label1, R.dimen.font_size_little_large, 2, activity)
        val txt1Cancel = refMainLayout.containerLayout
        txt1Cancel.visibility = View.GONE
        val label2 = refMainLayout.subtitleText
        label2.text = activity.getString(R.string.traffic_news_my_news_fill)
        UiHelper.applyControlStyle(label2, R.dimen.font_size_little_large, 8, activity)
        val txt2Cancel = refMainLayout.sectionLayout
        txt2Cancel.visibility = View.GONE
        val row2 = refMainLayout.itemLayout
        row2.isClickable = false
        val label3 = refMainLayout.valueText
        label3.text = activity.getString(R.string.traffic_news_my_news_fill)
        UiHelper.applyControlStyle(label3, R.dimen.font_size_little_large, 8, activity)
        val txt3Cancel = refMainLayout.groupLayout
        txt3Cancel.visibility = View.GONE
        val row3 = refMainLayout.blockLayout
        row3.isClickable = false
        if (addresses.size > 0) {
            // An empty first name stops the cascade, so later addresses are not shown even when
            // they have names.
            if ((addresses[0]["NAME"] as CharSequence).length > 0) {
                txt1Cancel.visibility = View.VISIBLE
                label1.text = addresses[0]["NAME"] as CharSequence
                UiHelper.applyControlStyle(label2, R.dimen.font_size_little_large, 2, activity)
                row2.isClickable = true
                if (addresses.size > 1) {
                    if ((addresses[1]["NAME"] as CharSequence).length > 0) {
                        txt2Cancel.visibility = View.VISIBLE
                        label2.text = addresses[1]["NAME"] as CharSequence
                        UiHelper.applyControlStyle(label3, R.dimen.font_size_little_large, 2, activity)
                        row3.isClickable = true
                        if (addresses.size > 2) {
                            if ((addresses[2]["NAME"] as CharSequence).length > 0) {
                                txt3Cancel.visibility = View.VISIBLE
                                label3.text = addresses[2]["NAME"] as CharSequence
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives the header its colors, gives both divider views color 3, gives every bottom button
     * style 8, and gives each button bar's layout color 51.
     */
    fun applyButtonBackgrounds() {
        header.applyBackgroundColors()
        mainLayout.borderView.setBackgroundColor(getColor(3))
        mainLayout.dividerView.setBackgroundColor(getColor(3))

        // sideText and listTitleText are cast to Button, so the views passed to the holder in
        // those positions must be Buttons.
        var btn: Button = mainLayout.sideText as Button
        UiHelper.applyBackgroundStyleOrDefault(btn, 8, 0, 0, activity)
        btn = mainLayout.moreButton
        UiHelper.applyBackgroundStyleOrDefault(btn, 8, 0, 0, activity)
        mainLayout.headerLayout.setBackgroundColor(getColor(51))

        btn = mainLayout.secondaryButton
        UiHelper.applyBackgroundStyleOrDefault(btn, 8, 0, 0, activity)
        btn = mainLayout.quaternaryButton
        UiHelper.applyBackgroundStyleOrDefault(btn, 8, 0, 0, activity)
        btn = mainLayout.tertiaryButton
        UiHelper.applyBackgroundStyleOrDefault(btn, 8, 0, 0, activity)
        mainLayout.panelLayout.setBackgroundColor(getColor(51))

        btn = mainLayout.actionButton
        UiHelper.applyBackgroundStyleOrDefault(btn, 8, 0, 0, activity)
        btn = mainLayout.resetButton
        UiHelper.applyBackgroundStyleOrDefault(btn, 8, 0, 0, activity)
        btn = mainLayout.confirmButton
        UiHelper.applyBackgroundStyleOrDefault(btn, 8, 0, 0, activity)
        mainLayout.toggleLayout.setBackgroundColor(getColor(51))

        btn = mainLayout.listTitleText as Button
        UiHelper.applyBackgroundStyleOrDefault(btn, 8, 0, 0, activity)
        btn = mainLayout.listValueText as Button
        UiHelper.applyBackgroundStyleOrDefault(btn, 8, 0, 0, activity)
        mainLayout.bottomLayout.setBackgroundColor(getColor(51))
    }

    /**
     * Rebuilds the district list: a "-100" row first with type "", so it is checked by membership
     * and not tracked in districtImages, then one DISTRICT row for each key in -3..-1 in
     * districtNames iteration order. Keys of single districts get no row here.
     */
    fun populateDistricts() {
        districtImages.clear()
        mainLayout.footerLayout.removeAllViews()
        val districtContent = mainLayout.footerLayout
        districtContent.addView(createSelectableItem("-100", districtNames[-100]!![Main.languageCode] as String?, districtCodes, ""))
        var datatype = ""
        val view = LinearLayout(activity)
        val space = 5
        val unit = density.toInt()
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            unit * 2
        )
        params.topMargin = space * unit
        params.bottomMargin = space * unit
        view.layoutParams = params
        view.setBackgroundColor(getColor(2))
        for ((key, _) in districtNames) {
            if (key in -3..-1) {
                datatype = "DISTRICT"
                districtContent.addView(
                    createSelectableItem(
                        key.toString(),
                        (Helpers.getRequired(key, districtNames) as LinkedHashMap<String, String>)[Main.languageCode],
                        districtCodes, datatype
                    )
                )
            }
        }
    }

    fun populateSilentPeriods() {
        mainLayout.bodyLayout.removeAllViews()
        // The add-period row shows only while there are fewer than three periods, which limits the
        // list to three through this screen.
        if (silentPeriods.size < 3) {
            mainLayout.listDivider.visibility = View.VISIBLE
        } else {
            mainLayout.listDivider.visibility = View.GONE
        }
        for (index in silentPeriods.indices) {
            val refCurrentDay = silentPeriods[index]["PERIOD"] as ArrayList<String>
            val refCurrentTime1 = (silentPeriods[index]["START"] as ArrayList<String>)[0]
            val refCurrentTime2 = (silentPeriods[index]["END"] as ArrayList<String>)[0]

            // The index passed must match the period's position, because the row reads its day
            // selection back from silentPeriods at that index.
            addSilentPeriodView(index, refCurrentTime1, refCurrentTime2, refCurrentDay)
        }

        // Sets the add-period row's spoken description from the add-new and time strings.
        val descText = mainLayout.listDivider as LinearLayout
        Helpers.setContentDescription(activity.getString(R.string.talkback_add_new),
            activity.getString(R.string.traffic_news_my_news_time), descText)
    }

    /**
     * Applies header font sizes, then sizes every text and button in the holder; buttons get style
     * 15 and labels get style 6, except the four label pairs that take widePadding and
     * narrowPadding.
     */
    fun applyTextSizes() {
        header.applyFontSizes()

        var descText: TextView = mainLayout.extraText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, 6, activity)
        descText = mainLayout.sideText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, 15, activity)
        descText = mainLayout.moreButton
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, 15, activity)
        descText = mainLayout.hintText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, 6, activity)
        descText = mainLayout.secondaryButton
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, 15, activity)
        descText = mainLayout.quaternaryButton
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, 15, activity)
        descText = mainLayout.tertiaryButton
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, 15, activity)
        descText = mainLayout.noteText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, 6, activity)
        descText = mainLayout.actionButton
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, 15, activity)
        descText = mainLayout.resetButton
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, 15, activity)
        descText = mainLayout.confirmButton
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, 15, activity)
        descText = mainLayout.labelText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_extra_large, 6, activity)
        descText = mainLayout.auxText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, 6, activity)
        descText = mainLayout.listTitleText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, 15, activity)
        descText = mainLayout.listValueText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, 15, activity)

        descText = mainLayout.badgeText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, widePadding, activity)
        descText = mainLayout.statusText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_little_large, narrowPadding, activity)

        descText = mainLayout.summaryText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, widePadding, activity)
        descText = mainLayout.captionText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_little_large, narrowPadding, activity)

        descText = mainLayout.footerText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, widePadding, activity)
        descText = mainLayout.detailText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_little_large, narrowPadding, activity)

        descText = mainLayout.accentText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_large, widePadding, activity)
        descText = mainLayout.tagText
        UiHelper.applyControlStyle(descText, R.dimen.font_size_little_large, narrowPadding, activity)
    }

    /**
     * Mode 0 shows one finishing button per bar and non-zero shows the back/next buttons. On the
     * silent page, if any period lacks days, a start or an end time, both of its buttons are
     * hidden. For example, mode 1 with one complete period shows both, and with one incomplete
     * period shows neither.
     */
    fun updateButtonVisibility() {
        SharedHelpers.logIntPair(currentPage, "CURRENT PAGE ", currentMode, " || CURRENT MODE ")
        if (currentMode == 0) {
            mainLayout.sideText.visibility = View.GONE
            mainLayout.moreButton.visibility = View.VISIBLE
        } else {
            mainLayout.sideText.visibility = View.VISIBLE
            mainLayout.moreButton.visibility = View.GONE
        }
        if (currentMode == 0) {
            mainLayout.secondaryButton.visibility = View.GONE
            mainLayout.quaternaryButton.visibility = View.GONE
            mainLayout.tertiaryButton.visibility = View.VISIBLE
        } else {
            mainLayout.secondaryButton.visibility = View.VISIBLE
            mainLayout.quaternaryButton.visibility = View.VISIBLE
            mainLayout.tertiaryButton.visibility = View.GONE
        }

        if (currentMode == 0) {
            mainLayout.actionButton.visibility = View.GONE
            mainLayout.resetButton.visibility = View.GONE
            mainLayout.confirmButton.visibility = View.VISIBLE
        } else {
            mainLayout.actionButton.visibility = View.VISIBLE
            mainLayout.resetButton.visibility = View.VISIBLE
            mainLayout.confirmButton.visibility = View.GONE
        }

        // An empty period list is treated the same as all periods complete, so the user can still
        // finish or go on with no silent period.
        if (silentPeriods.size != 0) {
            var silentstatus = true
            for (index in silentPeriods.indices) {
                val period = silentPeriods[index]
                val complete = (period["PERIOD"] as ArrayList<String>).size > 0 &&
                        (period["START"] as ArrayList<String>)[0].length > 0 &&
                        (period["END"] as ArrayList<String>)[0].length > 0

                if (!complete) {
                    silentstatus = false
                    break
                }
            }
            if (silentstatus) {
                if (currentMode == 0) {
                    mainLayout.listTitleText.visibility = View.GONE
                    mainLayout.listValueText.visibility = View.VISIBLE
                } else {
                    mainLayout.listTitleText.visibility = View.VISIBLE
                    mainLayout.listValueText.visibility = View.VISIBLE
                }
            } else {
                mainLayout.listTitleText.visibility = View.GONE
                mainLayout.listValueText.visibility = View.GONE
            }
        } else {
            if (currentMode == 0) {
                mainLayout.listTitleText.visibility = View.GONE
                mainLayout.listValueText.visibility = View.VISIBLE
            } else {
                mainLayout.listTitleText.visibility = View.VISIBLE
                mainLayout.listValueText.visibility = View.VISIBLE
            }
        }
        // primaryButton shows only when currentMode is non-zero.
        if (currentMode == 0) {
            mainLayout.primaryButton.visibility = View.GONE
        } else {
            mainLayout.primaryButton.visibility = View.VISIBLE
        }
    }

    /**
     * Tab 0 fills the four summary labels from the activity's summary for each type; any other tab
     * swaps which divider is shown and opens page 0 through showPage.
     */
    fun showTab(tabPage: Int) {
        currentPage = tabPage
        if (tabPage == 0) {
            mainLayout.dividerView.visibility = View.VISIBLE
            mainLayout.borderView.visibility = View.GONE
            mainLayout.statusText.text = activity.getOblaLioView().myNewsSummary.typeText("NOTIFICATION")
            mainLayout.captionText.text = activity.getOblaLioView().myNewsSummary.typeText("DISTRICT")
            mainLayout.detailText.text = activity.getOblaLioView().myNewsSummary.typeText("MTR")
            mainLayout.tagText.text = activity.getOblaLioView().myNewsSummary.typeText("SILENT")
        } else {
            mainLayout.dividerView.visibility = View.GONE
            mainLayout.borderView.visibility = View.VISIBLE
            showPage(0)
        }
    }

    /**
     * With 'R', removes the period at refCurrentID and rebuilds all rows. With any other
     * character, it shows the add row only when this period is complete and there are fewer than
     * three periods, then logs every period. An index out of range throws in either branch.
     */
    fun updateSilentPeriod(refDataType: Char, refCurrentID: Int) {
        UiHelper.logDebug("[tnmnsv silent] UPDATE SILENT DATA")
        if (refDataType == 'R') {
            silentPeriods.removeAt(refCurrentID)
            populateSilentPeriods()
        }
        else {
            val period = silentPeriods[refCurrentID]
            val refMainLayout = mainLayout
            val hasDay = (period["PERIOD"] as ArrayList<String>).size > 0 &&
                    (period["START"] as ArrayList<String>)[0].isNotEmpty() &&
                    (period["END"] as ArrayList<String>)[0].isNotEmpty()
            if (hasDay && silentPeriods.size < 3) {
                refMainLayout.listDivider.visibility = View.VISIBLE
            }
            else {
                refMainLayout.listDivider.visibility = View.GONE
            }
            for (silentIndex in silentPeriods.indices) {
                UiHelper.logDebug("[tnmnsv silent] SILENT DATA FOR ${silentIndex}")
                val dayList = silentPeriods[silentIndex]["PERIOD"] as ArrayList<String>
                for (dayIndex in dayList.indices) {
                    UiHelper.logDebug("[tnmnsv silent] SILENT DATA PERIOD ${dayList[dayIndex]}")
                }
                val startTime = (silentPeriods[silentIndex]["START"] as ArrayList<String>)[0]
                UiHelper.logDebug("[tnmnsv silent] SILENT DATA START $startTime")
                val endTime = (silentPeriods[silentIndex]["END"] as ArrayList<String>)[0]
                UiHelper.logDebug("[tnmnsv silent] SILENT DATA END $endTime")
            }
        }
        // Runs on both branches so the finish buttons follow the latest completeness of the
        // periods.
        updateButtonVisibility()
    }

    /**
     * Fully resets the screen from storage. Any selection not yet saved in the lists is replaced,
     * because each list is cleared before it is reloaded.
     */
    fun bindData(fromView: String) {
        sourceView = fromView
        // One finish listener instance is shared by the four finish-type buttons; the others get
        // IndexedClickListener with this screen, a per-button number and 22.
        val finishListener = OblaLioClickListener2(this, 4)
        mainLayout.sideText.setOnClickListener(IndexedClickListener(this, 1, 22))
        mainLayout.moreButton.setOnClickListener(finishListener)
        mainLayout.secondaryButton.setOnClickListener(IndexedClickListener(this, 0, 22))
        mainLayout.quaternaryButton.setOnClickListener(IndexedClickListener(this, 2, 22))
        mainLayout.tertiaryButton.setOnClickListener(finishListener)
        mainLayout.actionButton.setOnClickListener(IndexedClickListener(this, 1, 22))
        mainLayout.resetButton.setOnClickListener(IndexedClickListener(this, 3, 22))
        mainLayout.confirmButton.setOnClickListener(finishListener)
        mainLayout.listTitleText.setOnClickListener(IndexedClickListener(this, 1, 22))
        mainLayout.listValueText.setOnClickListener(finishListener)

        val headerController = header
        // Sets up the shared header: back button, title, a left button with OblaLioClickListener2
        // code 9, and an empty content container, then puts the header view into the holder's
        // separatorView.
        headerController.showBackButton()

        val newListener = OblaLioClickListener2(this, 9)
        val pageTitle = activity.getString(R.string.traffic_news_my_followed_news)

        headerController.setHeaderLabel(pageTitle)
        header.setLeftButton(newListener, R.drawable.back, false, true, 81)
        headerController.setLeftPanelVisibility(true, false)

        val mainContainer = LinearLayout(activity)
        headerController.setContentView(mainContainer)
        val headerContainer = mainLayout.separatorView as LinearLayout
        headerContainer.removeAllViews()
        headerContainer.addView(headerController.getHeaderView())

        notificationCodes.clear()
        // Each NOTIFICATION row contributes its code column, in the order the query returns the
        // rows.
        var results = UiHelper.executeSql("SELECT * FROM mynews WHERE type='NOTIFICATION'", null)
        for (i in results.indices) {
            notificationCodes.add(UiHelper.getResultField(i, "code", results)!!)
        }

        districtCodes.clear()
        results = UiHelper.executeSql("SELECT * FROM mynews WHERE type='DISTRICT'", null)
        for (i in results.indices) {
            // Collapses stored districts into their groups so the group rows show as checked. For
            // example, codes 10, 12 and 5 become ["-1", "5"], because the second group member is
            // skipped once "-1" is present.
            val dCode = SharedHelpers.resultFieldInt(i, "code", results)
            if (dCode in 10..13) {
                if (!districtCodes.contains("-1")) {
                    districtCodes.add("-1")
                }
            } else if (dCode in 20..24) {
                if (!districtCodes.contains("-2")) {
                    districtCodes.add("-2")
                }
            } else if (dCode in 30..38) {
                if (!districtCodes.contains("-3")) {
                    districtCodes.add("-3")
                }
            }
            else {
                districtCodes.add(UiHelper.getResultField(i, "code", results)!!)
            }
        }
        roadCodes.clear()
        results = UiHelper.executeSql("SELECT * FROM mynews WHERE type='ROAD'", null)
        for (i in results.indices) {
            // ROAD rows are read from the column named by the current language code, so the list
            // holds names, not codes.
            roadCodes.add(UiHelper.getResultField(i, Main.languageCode, results)!!)
        }

        mtrCodes.clear()
        results = UiHelper.executeSql("SELECT * FROM mynews WHERE type='MTR'", null)
        for (i in results.indices) {
            mtrCodes.add(UiHelper.getResultField(i, "code", results)!!)
        }
        mtrCodes.clear()
        // The preference defaults to true, so before the first save every stop in Main.stopCache
        // counts as selected.
        var isUseDefault = UiHelper.getSharedPreferencesBoolean(activity, "myOblaLioSettingOn", true)
        if (isUseDefault) {
            for ((stopCode, _) in Main.stopCache) {
                mtrCodes.add(stopCode)
            }
        }
        else {
            results = UiHelper.executeSql("SELECT * FROM mynews WHERE type='MTR'", null)
            for (i in results.indices) {
                mtrCodes.add(UiHelper.getResultField(i, "code", results)!!)
            }
        }

        UiHelper.logDebug("MTR ARRAY " + mtrCodes)

        silentPeriods.clear()
        isUseDefault = UiHelper.getSharedPreferencesBoolean(activity, "myOblaLioSettingOn", true)
        // The default is one period covering day keys 1..7 from 20:00 to 07:00; key 0 is not part
        // of it.
        if (isUseDefault) {
            val defaultData = linkedMapOf<String, Any>()
            defaultData.put("PERIOD", arrayListOf("1", "2", "3", "4", "5", "6", "7"))
            defaultData.put("START", arrayListOf("20:00"))
            defaultData.put("END", arrayListOf("07:00"))
            silentPeriods.add(defaultData)
        }
        else {
            // Grouping by aux gives one row per stored period in aux order, and the queries below
            // collect that period's days, ordered by code, and its first start and end rows.
            results = UiHelper.executeSql("SELECT * FROM mynews WHERE type='SILENTPERIOD' GROUP BY aux ORDER BY aux", null)
            for (i in results.indices) {
                // protoheaderBytes holds this row's aux value, which is then bound as the period's
                // key in the per-period queries.
                val protoheaderBytes = UiHelper.getResultField(i, "aux", results)!!

                // Days of this silent period
                val cursorDay = UiHelper.executeSql("SELECT * FROM mynews WHERE type='SILENTPERIOD' AND aux=? ORDER BY code", arrayListOf(hashMapOf('l' to protoheaderBytes)))
                val daySet = arrayListOf<String>()
                for (day in cursorDay.indices) {
                    daySet.add(UiHelper.getResultField(day, "code", cursorDay)!!)
                }

                val startSet = UiHelper.executeSql("SELECT * FROM mynews WHERE type='SILENTPERIODSTART' AND aux=? LIMIT 1", arrayListOf(hashMapOf('l' to protoheaderBytes)))
                val endSet = UiHelper.executeSql("SELECT * FROM mynews WHERE type='SILENTPERIODEND' AND aux=? LIMIT 1", arrayListOf(hashMapOf('l' to protoheaderBytes)))

                val newEntry = linkedMapOf<String, Any>()
                newEntry.put("PERIOD", daySet)
                // A missing start or end row becomes "", which keeps index 0 present and makes
                // cleanSilentPeriods drop that period at the next close.
                if (startSet.size > 0) { newEntry.put("START", arrayListOf(UiHelper.getResultField(0, "code", startSet)!!)) }
                else { newEntry.put("START", arrayListOf("")) }
                if (endSet.size > 0) { newEntry.put("END", arrayListOf(UiHelper.getResultField(0, "code", endSet)!!)) }
                else { newEntry.put("END", arrayListOf("")) }
                silentPeriods.add(newEntry)
            }
        }

        addresses.clear()
        // Each ADDRESS row gives the name, and the ADDRESSLAT and ADDRESSLON rows that share its
        // aux give the coordinates.
        results = UiHelper.executeSql("SELECT * FROM mynews WHERE type='ADDRESS' ORDER BY aux", null)
        for (i in results.indices) {
            val protoheaderBytes = UiHelper.getResultField(i, "aux", results)!!
            val resultContainer = linkedMapOf<String, Any>()

            resultContainer.put("NAME", UiHelper.getResultField(i, "code", results)!!)
            var cursor2 = UiHelper.executeSql("SELECT * FROM mynews WHERE type='ADDRESSLAT' AND aux=? LIMIT 1", arrayListOf(hashMapOf('l' to protoheaderBytes)))
            resultContainer.put("LAT", UiHelper.getResultField(0, "code", cursor2)!!)
            cursor2 = UiHelper.executeSql("SELECT * FROM mynews WHERE type='ADDRESSLON' AND aux=? LIMIT 1", arrayListOf(hashMapOf('l' to protoheaderBytes)))
            resultContainer.put("LON", UiHelper.getResultField(0, "code", cursor2)!!)
            addresses.add(resultContainer)
        }

        // Rows are built only after every list is loaded, because each row reads its check state
        // from its list when it is created.
        populateNotifications()
        populateDistricts()
        (mainLayout.helpView as LinearLayout).removeAllViews()
        // One mtr row for each Main.stopCache entry in cache order, labelled with the entry's
        // current-language name and checked by membership in mtrCodes.
        for ((mtrCode, item) in Main.stopCache) {
            (mainLayout.helpView as LinearLayout).addView(createSelectableItem(mtrCode.toString(), (item as Map<*, *>)[Main.languageCode] as String?, mtrCodes, ""))
        }
        updateAddressLabels()

        mainLayout.labelText.setOnClickListener(SettingClickListener(2))

        val refBinding = mainLayout
        // OblaLioClickListener2 codes: 10 for the add-period row, 11 and 12 for rowLayout and
        // containerLayout, 0 to 3 for the address rows and cancels, and 5 to 8 for the four button
        // bars.
        refBinding.listDivider.setOnClickListener(OblaLioClickListener2(this, 10))
        refBinding.rowLayout.setOnClickListener(OblaLioClickListener2(this, 11))
        refBinding.containerLayout.setOnClickListener(OblaLioClickListener2(this, 12))
        refBinding.itemLayout.setOnClickListener(OblaLioClickListener2(this, 0))
        refBinding.sectionLayout.setOnClickListener(OblaLioClickListener2(this, 1))
        refBinding.blockLayout.setOnClickListener(OblaLioClickListener2(this, 2))
        refBinding.groupLayout.setOnClickListener(OblaLioClickListener2(this, 3))
        refBinding.headerLayout.setOnClickListener(OblaLioClickListener2(this, 5))
        refBinding.panelLayout.setOnClickListener(OblaLioClickListener2(this, 6))
        refBinding.toggleLayout.setOnClickListener(OblaLioClickListener2(this, 7))
        refBinding.bottomLayout.setOnClickListener(OblaLioClickListener2(this, 8))

        var main1 = refBinding.listLayout
        var u4 = activity.getString(R.string.traffic_news_my_news_notification)
        var u5 = activity.getString(R.string.setting_header)
        var u6 = activity.getString(R.string.talkback_button)
        // Gives each of the three section layouts a spoken description joined from its title, the
        // setting header string and the button string.
        SharedHelpers.setJoinedDescription(u4, u5, u6, main1)

        main1 = refBinding.cardLayout
        u4 = activity.getString(R.string.traffic_news_my_news_region)
        u5 = activity.getString(R.string.setting_header)
        u6 = activity.getString(R.string.talkback_button)
        SharedHelpers.setJoinedDescription(u4, u5, u6, main1)

        main1 = refBinding.extraLayout
        u4 = activity.getString(R.string.setting_notification_silent)
        u5 = activity.getString(R.string.setting_header)
        u6 = activity.getString(R.string.talkback_button)
        SharedHelpers.setJoinedDescription(u4, u5, u6, main1)

        // Ends by showing tab 0 and page 0, which leaves sourceView as set above, then sizing and
        // coloring the controls and building the silent-period rows last, once their list is
        // loaded.
        showTab(0)
        showPage(0)
        applyTextSizes()
        applyButtonBackgrounds()
        populateSilentPeriods()
    }
}
