/*
 * Builds a settings screen for push alerts on one route and stop, with two schedule slots that
 * each pair a set of weekday chips with a time. The constructor inflates the layout and binds its
 * views. `getRootView` and `refresh` rebuild the labels, colours and chips from the shared fields
 * `selectedDays1`/`selectedDays2` and `time1`/`time2`. `updateButtonState` lets buttons 1 and 3 be
 * clicked only when the slots form a complete schedule. `saveSettings` replaces the stored
 * `mynews` rows for the route and both slots using the current `routeId`, `stopCode` and slot ids.
 */
package app.bookmark3

import android.app.TimePickerDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.bridge2.DispatchAdapter
import app.ui.SpecialEffectsUtils
import app.ui2.ClickDispatcher
import app.ui4.HeaderController
import app.util2.UiHelper
import util.ViewFinder as ViewLookup
import com.google.android.flexbox.FlexboxLayout
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.util.Calendar
import app.text.SharedHelpers
import org.json.JSONArray

class RouteStopPushSettingView(val activity: MainActivity) {

    val mainLayout: RouteStopPushSettingViewBinding

    init {
        val rootView = LayoutInflater.from(activity).inflate(R.layout.route_stop_push_setting_view, null, false)

        // Looks up a required child view and fails with the view's resource name when it is absent
        fun <T : View> requireChild(id: Int): T =
            ViewLookup.findChildView(rootView, id) as T?
                ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

        val button1: Button = requireChild(R.id.route_stop_push_setting_button1)
        val button2: Button = requireChild(R.id.route_stop_push_setting_button2)
        val button3: Button = requireChild(R.id.route_stop_push_setting_button3)
        val buttonView1: LinearLayout = requireChild(R.id.route_stop_push_setting_button_view1)
        val buttonView2: LinearLayout = requireChild(R.id.route_stop_push_setting_button_view2)
        val flexbox1: FlexboxLayout = requireChild(R.id.route_stop_push_setting_flexbox1)
        val flexbox2: FlexboxLayout = requireChild(R.id.route_stop_push_setting_flexbox2)
        val headerView: LinearLayout = requireChild(R.id.route_stop_push_setting_header_view)
        val label: TextView = requireChild(R.id.route_stop_push_setting_label)
        val periodLabel1: TextView = requireChild(R.id.route_stop_push_setting_period_label1)
        val periodLabel2: TextView = requireChild(R.id.route_stop_push_setting_period_label2)
        // These views are looked up only so that inflation fails early through `requireChild` if
        // the layout lacks them.
        requireChild<ScrollView>(R.id.route_stop_push_setting_scroll)
        requireChild<LinearLayout>(R.id.route_stop_push_setting_scroll_content_view)
        val timeLabel1: TextView = requireChild(R.id.route_stop_push_setting_time_label1)
        val timeLabel2: TextView = requireChild(R.id.route_stop_push_setting_time_label2)
        val timeValue1: TextView = requireChild(R.id.route_stop_push_setting_time_value1)
        val timeValue2: TextView = requireChild(R.id.route_stop_push_setting_time_value2)
        // The layout's root must be a LinearLayout, or this cast throws.
        val root = rootView as LinearLayout
        requireChild<LinearLayout>(R.id.route_stop_push_setting_view1)
        requireChild<LinearLayout>(R.id.route_stop_push_setting_view2)
        mainLayout = RouteStopPushSettingViewBinding(
            button1,
            button2,
            button3,
            buttonView1,
            buttonView2,
            flexbox1,
            flexbox2,
            headerView,
            label,
            periodLabel1,
            periodLabel2,
            timeLabel1,
            timeLabel2,
            timeValue1,
            timeValue2,
            root
        )
    }

    val settingHelper = HeaderController(activity)
    var routeId = 0
    val store = DispatchAdapter(activity)

    init {
        JSONArray()
    }

    val selectedDays1 = ArrayList<Int>()
    /**
     * "-" marks a slot with no time chosen; `updateButtonState` and `saveSettings` compare against
     * this exact text.
     */
    var time1 = "-"
    val selectedDays2 = ArrayList<Int>()
    var time2 = "-"
    /**
     * The slot ids are the `aux` value for each slot's ETAPERIOD and ETATIME rows, so they tie
     * saved days and times to a slot.
     */
    var slotId1 = 11
    var slotId2 = 12
    var stopCode = ""
    /**
     * Captured once at construction from the theme and mode metrics, and used to scale chip
     * margins and padding; chip text size divides by the activity's own display density instead.
     */
    val density = SpecialEffectsUtils.getDisplayMetricsFor(Main.currentTheme, Main.currentMode, activity).density

    init {
        arrayListOf(
            activity.getString(R.string.general_weekday_mon),
            activity.getString(R.string.general_weekday_tue),
            activity.getString(R.string.general_weekday_wed),
            activity.getString(R.string.general_weekday_thu),
            activity.getString(R.string.general_weekday_fri),
            activity.getString(R.string.general_weekday_sat),
            activity.getString(R.string.general_weekday_sun),
            activity.getString(R.string.general_ph)
        )
    }

    /**
     * A linked map keeps insertion order, so chips appear Mon to Sun with the general_ph entry
     * (key 0) last; the keys are the day numbers stored in the selected-day lists and saved as
     * ETAPERIOD codes.
     */
    val weekdayNames = linkedMapOf(
        1 to activity.getString(R.string.general_weekday_mon),
        2 to activity.getString(R.string.general_weekday_tue),
        3 to activity.getString(R.string.general_weekday_wed),
        4 to activity.getString(R.string.general_weekday_thu),
        5 to activity.getString(R.string.general_weekday_fri),
        6 to activity.getString(R.string.general_weekday_sat),
        7 to activity.getString(R.string.general_weekday_sun),
        0 to activity.getString(R.string.general_ph)
    )

    /**
     * The dialog opens at the current hour and minute in 24-hour mode; the chosen time goes to
     * `PushTimeSetListener` along with the target text view and this screen.
     */
    fun showTimePicker(view: TextView) {
        val calendar = Calendar.getInstance()
        TimePickerDialog(
            activity,
            PushTimeSetListener(view, this),
            calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE),
            true
        ).show()
    }

    /**
     * Both times are read back from the value views first, so the fields follow what is displayed;
     * e.g. days1={1,3}, time1="08:30", days2 empty enables the buttons, while days1={1} with
     * time1="-" disables them.
     */
    fun updateButtonState() {
        time1 = mainLayout.routeStopPushSettingTimeValue1.text.toString()
        time2 = mainLayout.routeStopPushSettingTimeValue2.text.toString()
        // A slot with days but no time blocks saving, a slot with no days counts as empty whatever
        // its time, and two empty slots also leave the buttons disabled.
        if ((selectedDays1.size > 0 && time1 != "-" && selectedDays2.size > 0 && time2 != "-") ||
            (selectedDays1.size > 0 && time1 != "-" && selectedDays2.size == 0) ||
            (selectedDays1.size == 0 && selectedDays2.size > 0 && time2 != "-")
        ) {
            mainLayout.routeStopPushSettingButton1.setClickable(true)
            mainLayout.routeStopPushSettingButton3.setClickable(true)
            mainLayout.routeStopPushSettingButton1.setTextColor(getColor(19))
            mainLayout.routeStopPushSettingButton3.setTextColor(getColor(19))
        } else {
            mainLayout.routeStopPushSettingButton1.setClickable(false)
            mainLayout.routeStopPushSettingButton3.setClickable(false)
            mainLayout.routeStopPushSettingButton1.setTextColor(getColor(9))
            mainLayout.routeStopPushSettingButton3.setTextColor(getColor(9))
        }
    }

    /**
     * Each chip shows one day and reflects whether `days` already contains it; selected and
     * unselected chips differ only in the second style argument (33 vs 3), and clicks go to
     * `ClickDispatcher` with the day, this screen, the list and the chip.
     */
    fun createChip(day: Int, text: String, days: ArrayList<Int>): TextView {
        return TextView(activity).apply {
            isClickable = true
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                // 5 is the value of Gravity.RIGHT.
                gravity = 5
                setMargins(0, (10 * density).toInt(), (5 * density).toInt(), 0)
            }
            (20 * density).toInt().let { pad -> setPadding(pad, (10 * density).toInt(), pad, (10 * density).toInt()) }
            setText(text)
            val sz = activity.getResources().getDimension(R.dimen.font_size_large).toInt().toFloat()
            // `setTextSize(float)` takes sp, so the pixel dimension is converted back by dividing
            // by density: a 36 px dimension at density 2 with `fontAdjust` 1 gives 18.
            setTextSize(sz * Main.fontAdjust / activity.getResources().getDisplayMetrics().density)
            setBackgroundResource(R.drawable.shape_round_10)
            if (days.contains(day)) {
                UiHelper.applyBackgroundStyleOrDefault(this, 33, 33, 2, activity)
                setTextColor(getColor(6))
            } else {
                UiHelper.applyBackgroundStyleOrDefault(this, 3, 33, 2, activity)
                setTextColor(getColor(6))
            }
            setOnClickListener(ClickDispatcher(day, 2, this@RouteStopPushSettingView, days, this))
        }
    }

    /**
     * Resolves a numeric palette index through `UiHelper`, not an Android colour resource id.
     */
    fun getColor(colorIndex: Int): Int = UiHelper.resolveColor(activity, colorIndex)

    /**
     * Order matters: `renderChips` also writes the time texts and recomputes button state, so it
     * runs after labels and styles are set. The map layer dialog is refreshed only while it is
     * showing.
     */
    fun refresh() {
        bindLabels()
        styleViews()
        renderChips()
        settingHelper.refreshLayout()
        activity.let { a -> if (a.mapLayerButtonDialog.isShowing) a.mapLayerButtonDialog.refreshContent() }
    }

    /**
     * Every call refreshes the whole screen and resets the root to match_parent in both directions
     * before returning it.
     */
    fun getRootView(): LinearLayout = mainLayout.root.also {
        refresh()
        SharedHelpers.setLinearLayoutSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, mainLayout.root)
    }

    fun styleViews() {
        mainLayout.root.setBackgroundColor(getColor(3))
        UiHelper.applyBackgroundStyleOrDefault(mainLayout.routeStopPushSettingButton2, 39, 33, 2, activity)
    }

    fun bindLabels() {
        settingHelper.setHeaderLabel(activity.getString(R.string.setting_route_stop_push_setting))
        mainLayout.routeStopPushSettingLabel.text = activity.getString(R.string.setting_route_stop_push)
        mainLayout.routeStopPushSettingPeriodLabel1.text = activity.getString(R.string.general_day_of_week) + " 1:"
        mainLayout.routeStopPushSettingPeriodLabel2.text = activity.getString(R.string.general_day_of_week) + " 2:"
        mainLayout.routeStopPushSettingTimeLabel1.text = activity.getString(R.string.general_time)
        mainLayout.routeStopPushSettingTimeLabel2.text = activity.getString(R.string.general_time)
        UiHelper.applyTextStyleDefaults(mainLayout.routeStopPushSettingLabel, R.dimen.font_size_large, 6, activity)
        UiHelper.applyTextStyleDefaults(mainLayout.routeStopPushSettingPeriodLabel1, R.dimen.font_size_large, 6, activity)
        UiHelper.applyTextStyleDefaults(mainLayout.routeStopPushSettingTimeLabel1, R.dimen.font_size_large, 6, activity)
        UiHelper.applyTextStyleDefaults(mainLayout.routeStopPushSettingTimeValue1, R.dimen.font_size_large, 6, activity)
        UiHelper.applyTextStyleDefaults(mainLayout.routeStopPushSettingPeriodLabel2, R.dimen.font_size_large, 6, activity)
        UiHelper.applyTextStyleDefaults(mainLayout.routeStopPushSettingTimeLabel2, R.dimen.font_size_large, 6, activity)
        UiHelper.applyTextStyleDefaults(mainLayout.routeStopPushSettingTimeValue2, R.dimen.font_size_large, 6, activity)
    }

    fun renderChips() {
        // Both flexboxes are cleared first so repeated refreshes do not stack duplicate chips.
        mainLayout.routeStopPushSettingFlexbox1.removeAllViews()
        mainLayout.routeStopPushSettingFlexbox2.removeAllViews()
        // Every day gets a chip in each box, each bound to that box's own list, so the two slots
        // are toggled independently.
        weekdayNames.forEach { (day, name) ->
            mainLayout.routeStopPushSettingFlexbox1.addView(createChip(day, name, selectedDays1))
            mainLayout.routeStopPushSettingFlexbox2.addView(createChip(day, name, selectedDays2))
        }
        // The fields are written to the views here and then read back by `updateButtonState`, so
        // the two stay consistent.
        mainLayout.routeStopPushSettingTimeValue1.text = time1
        mainLayout.routeStopPushSettingTimeValue2.text = time2
        updateButtonState()
    }

    fun saveSettings() {
        // If only slot 2 is filled, it moves into slot 1: days2={6,7}, time2="09:00" with days1
        // empty becomes days1={6,7}, time1="09:00", and slot 2 is reset to empty and "-".
        if (selectedDays1.size == 0 && selectedDays2.size > 0 && time2 != "-") {
            selectedDays1.addAll(selectedDays2)
            time1 = time2
            selectedDays2.clear()
            time2 = "-"
        }
        // Existing rows are deleted before inserting, so saving again replaces the schedule
        // instead of adding to it. ETAPUSH rows are matched by route id, but ETAPERIOD and ETATIME
        // rows are matched only by slot id, whatever the route.
        UiHelper.executeSql("DELETE FROM mynews WHERE type='ETAPUSH' AND aux=?", arrayListOf(hashMapOf('l' to routeId.toString())))
        UiHelper.executeSql("DELETE FROM mynews WHERE type='ETAPERIOD' AND aux=?", arrayListOf(hashMapOf('l' to slotId1.toString())))
        UiHelper.executeSql("DELETE FROM mynews WHERE type='ETATIME' AND aux=?", arrayListOf(hashMapOf('l' to slotId1.toString())))
        UiHelper.executeSql("DELETE FROM mynews WHERE type='ETAPERIOD' AND aux=?", arrayListOf(hashMapOf('l' to slotId2.toString())))
        UiHelper.executeSql("DELETE FROM mynews WHERE type='ETATIME' AND aux=?", arrayListOf(hashMapOf('l' to slotId2.toString())))
        // One ETAPUSH row is written on every save, holding the stop code and route id, even when
        // neither slot has days.
        UiHelper.executeSql(
            "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('ETAPUSH', ?, '', '', '', ?)",
            arrayListOf(hashMapOf('s' to stopCode), hashMapOf('l' to routeId.toString()))
        )
        // Each selected day becomes its own ETAPERIOD row under slot 1's id, followed by a single
        // ETATIME row for that slot; an empty list writes nothing for the slot.
        if (selectedDays1.size > 0) {
            selectedDays1.forEach { day ->
                UiHelper.executeSql(
                    "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('ETAPERIOD', ?, '', '', '', ?)",
                    arrayListOf(hashMapOf('s' to day.toString()), hashMapOf('l' to slotId1.toString()))
                )
            }
            UiHelper.executeSql(
                "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('ETATIME', ?, '', '', '', ?)",
                arrayListOf(hashMapOf('s' to time1), hashMapOf('l' to slotId1.toString()))
            )
        }
        // Slot 2 is saved the same way under its own id; after the move above it is non-empty only
        // when both slots were filled.
        if (selectedDays2.size > 0) {
            selectedDays2.forEach { day ->
                UiHelper.executeSql(
                    "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('ETAPERIOD', '" + day + "', '', '', '', '" + slotId2 + "')",
                    null
                )
            }
            UiHelper.executeSql(
                "INSERT INTO mynews (type, code, en, tc, sc, aux) VALUES ('ETATIME', ?, '', '', '', ?)",
                arrayListOf(hashMapOf('s' to time2), hashMapOf('l' to slotId2.toString()))
            )
        }
        // These two calls run only after every delete and insert above has been issued.
        activity.mapCacheB()
        UiHelper.enableToken(activity, null)
    }
}
