/*
 * The activity configures a toll-rate home-screen widget. It inflates a configure layout, binds
 * its views into a ViewRecord, localizes and styles them, and wires click listeners for the two
 * vehicle rows and the confirm button. It finishes at once when the launching intent carries no
 * widget id. The companion's initWidgetDatabase rebuilds the shared helper in
 * Main.rttiWidgetDatabase, which updateWidgetToll then reads to look up fees for three crossings
 * by day type, current time and vehicle type. Those values are saved per widget id before the
 * widget is redrawn; without a database, or with the placeholder vehicle type, refreshes are
 * cancelled instead.
 */
package com.galbefen.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import util.ViewFinder

import app.net.callback.ConfigureClickListener
import callback.InsetsListener

import com.bumptech.glide.TollWidgetDrawer
import com.bumptech.glide.ViewRecord
import com.galbefen.Main
import com.galbefen.R

import app.util2.EtDatabaseHelper
import app.util2.MainGlobals
import app.util2.UiHelper

import androidx.core.view.ViewCompat

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import app.startup.TollRateScheduler

import app.ui.SpecialEffectsUtils

import app.util.ParcelUtils

class RoadHarbourCrossingsTollRatesConfigureActivity : AppCompatActivity() {
    /**
     * Stays 0 (DEFAULT_ID) unless the launching intent's extras supply EXTRA_APPWIDGET_ID, and
     * onCreate finishes when it is still 0.
     */
    var appWidgetId: Int = 0
    lateinit var layoutBinding: ViewRecord
    /**
     * Self reference that onCreate passes wherever a Context or activity is needed.
     */
    val activity: RoadHarbourCrossingsTollRatesConfigureActivity = this
    /**
     * Holds the language code read when the activity is constructed; onCreate applies it, then
     * re-reads Main.languageCode into it.
     */
    var cachedValue = Main.languageCode

    companion object {
        const val DEFAULT_ID = 0

        @JvmStatic
        fun initWidgetDatabase(context: Context) {
            // Runs only when the database file exists and is non-empty; otherwise any existing
            // helper in Main.rttiWidgetDatabase is left as it is.
            if (MainGlobals.getRealTimeTollInfoWidgetDbFile().exists()) {
                if (0L < MainGlobals.getRealTimeTollInfoWidgetDbFile().length()) {
                    val dbFilePath: String = MainGlobals.getRealTimeTollInfoWidgetDbFile().getAbsolutePath()
                    val db = Main.rttiWidgetDatabase
                    if (null != db) {
                        // The writable database is opened here only to include it in the log line.
                        UiHelper.logDebug("[rhctr] RealTimeTollInfo Widget DB FILE EXISTS | PATH: " + dbFilePath + " | " + db.getWritableDatabase().toString())
                    } else {
                        UiHelper.logDebug("[rhctr] RealTimeTollInfo Widget DB FILE EXISTS | PATH: " + dbFilePath + " | " + null)
                    }
                    db?.close()
                    // Clearing the field before building the new helper means a constructor that
                    // throws leaves it null rather than pointing at the closed helper.
                    Main.rttiWidgetDatabase = null
                    // The old helper is closed and replaced here.
                    Main.rttiWidgetDatabase = EtDatabaseHelper(context, MainGlobals.getRealTimeTollInfoWidgetDbFile().getAbsolutePath())
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this.activity

        val inflater = LayoutInflater.from(context)
        // Inflated with no parent and not attached, so the layout's root must be a LinearLayout or
        // the cast below throws ClassCastException.
        val rootView = inflater.inflate(R.layout.road_harbour_crossing_toll_rates_configure,
            null, false)
        val rootLayout = rootView as LinearLayout
        // Look up the layout's views in order; the first missing one is reported by its resource name
        var missingId = R.id.roadHarbourCrossingsTollRatesConfigureCarTypeView
        // The block yields null at the first view it cannot find, leaving missingId on that view's
        // id for the exception message. Views that are only checked and not kept (car type view,
        // header view, label view, both icons) must still exist.
        val binding = run bind@{
            ViewFinder.findView(rootView, missingId) as LinearLayout? ?: return@bind null
            missingId = R.id.roadHarbourCrossingsTollRatesConfigureConfirmBtn
            val confirmBtn = ViewFinder.findView(rootView, missingId) as TextView? ?: return@bind null
            missingId = R.id.roadHarbourCrossingsTollRatesConfigureHeaderLabel
            val headerLabel = ViewFinder.findView(rootView, missingId) as TextView? ?: return@bind null
            missingId = R.id.roadHarbourCrossingsTollRatesConfigureHeaderView
            ViewFinder.findView(rootView, missingId) as LinearLayout? ?: return@bind null
            missingId = R.id.roadHarbourCrossingsTollRatesConfigureLabelView
            ViewFinder.findView(rootView, missingId) as LinearLayout? ?: return@bind null
            missingId = R.id.roadHarbourCrossingsTollRatesConfigureMotorcycleIv
            ViewFinder.findView(rootView, missingId) as ImageView? ?: return@bind null
            missingId = R.id.roadHarbourCrossingsTollRatesConfigureMotorcycleTv
            val motorcycleTv = ViewFinder.findView(rootView, missingId) as TextView? ?: return@bind null
            missingId = R.id.roadHarbourCrossingsTollRatesConfigureMotorcycleView
            val motorcycleView = ViewFinder.findView(rootView, missingId) as LinearLayout? ?: return@bind null
            missingId = R.id.roadHarbourCrossingsTollRatesConfigurePrivateCarIv
            ViewFinder.findView(rootView, missingId) as ImageView? ?: return@bind null
            missingId = R.id.roadHarbourCrossingsTollRatesConfigurePrivateCarTv
            val privateCarTv = ViewFinder.findView(rootView, missingId) as TextView? ?: return@bind null
            missingId = R.id.roadHarbourCrossingsTollRatesConfigurePrivateCarView
            val privateCarView = ViewFinder.findView(rootView, missingId) as LinearLayout? ?: return@bind null
            missingId = R.id.roadHarbourCrossingsTollRatesConfigureSelect
            val selectLabel = ViewFinder.findView(rootView, missingId) as TextView? ?: return@bind null
            missingId = R.id.roadHarbourCrossingsTollRatesConfigureSelected
            val selectedLabel = ViewFinder.findView(rootView, missingId) as TextView? ?: return@bind null
            // rootLayout fills both of the first two slots, so fields a and b, used for insets and
            // background style below, refer to the same view.
            ViewRecord(rootLayout, rootLayout, confirmBtn, headerLabel, motorcycleTv, motorcycleView,
                privateCarTv, privateCarView, selectLabel, selectedLabel)
        } ?: throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(missingId))
        this.layoutBinding = binding
        this.setContentView(rootView)

        // The locale is applied from the value cached at construction before cachedValue is
        // refreshed from Main.
        UiHelper.applyLocale(context, cachedValue)
        cachedValue = Main.languageCode
        // On API 35 and above an InsetsListener is set on the root and its background colour set.
        // Older versions use UiHelper.applyWindowInsets on the window instead.
        if (Build.VERSION.SDK_INT >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener((this.layoutBinding.a as LinearLayout), InsetsListener(1))
            (this.layoutBinding.a as LinearLayout).setBackgroundColor(UiHelper.getColorResource(this, 75))
        } else {
            UiHelper.applyWindowInsets(this, this.getWindow())
        }

        (this.layoutBinding.h as LinearLayout).setOnClickListener(ConfigureClickListener(this, 0))
        (this.layoutBinding.f as LinearLayout).setOnClickListener(ConfigureClickListener(this, 1))
        (this.layoutBinding.c as TextView).setOnClickListener(ConfigureClickListener(this, 2))

        // Missing extras and a missing id key both leave appWidgetId at 0.
        val extras = intent.extras
        if (null != extras) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        }
        // The click listeners are already attached by this point, but no texts or styles are set
        // before finishing.
        if (DEFAULT_ID == appWidgetId) {
            finish()
            return
        }

        (this.layoutBinding.d as TextView).setText(context.getString(R.string.widget_cht_name))
        (this.layoutBinding.i_2 as TextView).setText(context.getString(R.string.cht_select))
        (this.layoutBinding.g as TextView).setText(context.getString(R.string.cht_pc))
        (this.layoutBinding.e as TextView).setText(context.getString(R.string.cht_mc))
        (this.layoutBinding.c as TextView).setText(context.getString(R.string.WIDGET_CONFIRM))

        (this.layoutBinding.d as TextView).contentDescription = (context.getString(R.string.widget_cht_name))
        (this.layoutBinding.i_2 as TextView).contentDescription = (context.getString(R.string.cht_select))
        (this.layoutBinding.g as TextView).contentDescription = (context.getString(R.string.cht_pc))
        (this.layoutBinding.e as TextView).contentDescription = (context.getString(R.string.cht_mc))
        (this.layoutBinding.c as TextView).contentDescription = (context.getString(R.string.WIDGET_CONFIRM))

        // Styles the same root LinearLayout held in field a.
        UiHelper.applyBackgroundStyle((this.layoutBinding.b as LinearLayout), 3, context)

        // The select label and field j get the larger font size. The two vehicle labels below get
        // the slightly smaller one.
        UiHelper.applyTextStyleDefaults((this.layoutBinding.i_2 as TextView), R.dimen.font_size_larger, 6, this.activity)
        UiHelper.applyTextStyleDefaults((this.layoutBinding.j as TextView), R.dimen.font_size_larger, 6, this.activity)
        UiHelper.applyTextStyleDefaults((this.layoutBinding.g as TextView), R.dimen.font_size_little_large, 6, this.activity)
        UiHelper.applyTextStyleDefaults((this.layoutBinding.e as TextView), R.dimen.font_size_little_large, 6, this.activity)
    }

    /**
     * Does the lookup only when a database helper is set and vt is not the placeholder. Otherwise
     * it logs which condition failed and cancels this widget's scheduled refresh.
     */
    fun updateWidgetToll(context: Context, mode: String, vt: String, appWidgetId: Int) {

        // A vt equal to this string counts as unavailable and sends control to the cancelling
        // branch.
        val NOT_AVAILBLE_VT = "----------------"

        if (null != Main.rttiWidgetDatabase && NOT_AVAILBLE_VT != vt) {
            UiHelper.logDebug("[rhctr] DatabaseHelper: ${Main.rttiWidgetDatabase} | ${mode}")

            val mAppWidgetManager = AppWidgetManager.getInstance(context)

            // Formats the current moment three ways: date for the holiday lookup, HH:mm:ss for the
            // fee range, and HH:mm for the saved update time.
            val mDate = SimpleDateFormat("yyyy-MM-dd").format(Date())
            val mTime = SimpleDateFormat("HH:mm:ss").format(Date())
            val mMinute = SimpleDateFormat("HH:mm").format(Date())

            val mCurrentCalendar = Calendar.getInstance()

            val dayType = "A"

            UiHelper.logDebug("[rhctr] DayTime: ${mDate} | ${mTime} | ${mMinute}")
            UiHelper.logDebug("[rhctr] vt: ${vt}")

            val publicHoliday = arrayListOf(hashMapOf<Char, String>( Pair('s', "${mDate}")) )
            // Any row for today's date makes the day a public holiday.
            val publicHolidayRs = UiHelper.queryDatabase("SELECT * FROM public_holiday WHERE ph_date = ?", publicHoliday, Main.rttiWidgetDatabase!!)

            // Sundays and public holidays use day type B
            var DAY_TYPE: String = dayType
            // A weekday that is not a holiday keeps "A". A Sunday, or any date with a
            // public_holiday row, switches to "B".
            if (Calendar.SUNDAY == mCurrentCalendar.get(Calendar.DAY_OF_WEEK) || 0 < publicHolidayRs.size){
                DAY_TYPE = "B"
            }
            // Saved under key "dayType" for this widget id, alongside the toll texts saved below.
            ParcelUtils.saveWidgetText(context, DAY_TYPE, "dayType", appWidgetId)
            // Query parameters: day type, current time (start and end bounds), vehicle type
            val rsList = arrayListOf(
                hashMapOf<Char, String>( Pair('s', "$DAY_TYPE")),
                hashMapOf<Char, String>( Pair('s', "$mTime")),
                hashMapOf<Char, String>( Pair('s', "$mTime")),
                hashMapOf<Char, String>( Pair('s', "$vt")) )
            // Cross Harbour Toll Fee: WHC
            val whcRs = UiHelper.queryDatabase("SELECT * FROM CROSS_HARBOUR_TOLL_FEE WHERE ID = 'WHC' AND DAY_TYPE = ? AND STIME < ? AND ETIME > ? AND VT = ?", rsList, Main.rttiWidgetDatabase!!)
            // The same time is bound to both bounds, so a row matches only when STIME < now <
            // ETIME strictly. At a time equal to a boundary, neither adjoining row matches.
            UiHelper.logDebug("[rhctr] whcRs: ${whcRs}")
            // The !! makes a null FEE from row 0 throw NullPointerException.
            var rs1 = UiHelper.getResultField(0, "FEE", whcRs)!!
            // When endsWithZero reports true, everything from the first "." is dropped, for
            // example "20.0" becomes "20". The text is then combined with "$" by concatTwo.
            if (true == UiHelper.endsWithZero(rs1)) {
                rs1 = rs1.substringBefore(".")
            }
            rs1 = SpecialEffectsUtils.concatTwo("$", rs1.toString())
            // Cross Harbour Toll Fee: CHT
            val chtRs = UiHelper.queryDatabase("SELECT * FROM CROSS_HARBOUR_TOLL_FEE WHERE ID = 'CHT' AND DAY_TYPE = ? AND STIME < ? AND ETIME > ? AND VT = ?", rsList, Main.rttiWidgetDatabase!!)
            UiHelper.logDebug("[rhctr] chtRs: ${chtRs}")
            // Same steps as the WHC fee, applied to the CHT row.
            var rs2 = UiHelper.getResultField(0, "FEE", chtRs)!!
            if (true == UiHelper.endsWithZero(rs2)) {
                rs2 = rs2.substringBefore(".")
            }
            rs2 = SpecialEffectsUtils.concatTwo("$", rs2.toString())
            // Cross Harbour Toll Fee: EHC
            val ehcRs = UiHelper.queryDatabase("SELECT * FROM CROSS_HARBOUR_TOLL_FEE WHERE ID = 'EHC' AND DAY_TYPE = ? AND STIME < ? AND ETIME > ? AND VT = ?", rsList, Main.rttiWidgetDatabase!!)
            UiHelper.logDebug("[rhctr] ehcRs: ${ehcRs}")
            // Same steps again for the EHC row.
            var rs3 = UiHelper.getResultField(0, "FEE", ehcRs)!!
            if (true == UiHelper.endsWithZero(rs3)) {
                rs3 = rs3.substringBefore(".")
            }
            rs3 = SpecialEffectsUtils.concatTwo("$", rs3.toString())
            // Save Widget Toll Charges
            ParcelUtils.saveWidgetText(context, "$rs1", "whcToll", appWidgetId)
            // Each crossing's formatted fee is stored under its own key for this widget id, where
            // the drawers can read it.
            ParcelUtils.saveWidgetText(context, "$rs2", "chtToll", appWidgetId)
            ParcelUtils.saveWidgetText(context, "$rs3", "ehcToll", appWidgetId)
            // Save Widget Update Time
            ParcelUtils.saveWidgetText(context, "$mMinute", "updateTime", appWidgetId)
            // Save Widget vt
            ParcelUtils.saveWidgetText(context, "$vt", "vt", appWidgetId)

            // Only "2x2" and "4x2" trigger a redraw. Any other mode still saves every value but
            // draws nothing.
            if ("2x2" == mode) {
                TollWidgetDrawer.draw2x2(context, mAppWidgetManager, appWidgetId)
            } else if ("4x2" == mode) {
                TollWidgetDrawer.draw4x2(context, mAppWidgetManager, appWidgetId)
            }
        } else {
            // Both messages are logged when both conditions fail.
            if (NOT_AVAILBLE_VT == vt) UiHelper.logDebug("[rhctr] ${appWidgetId} null vt")
            if (null == Main.rttiWidgetDatabase) UiHelper.logDebug("[rhctr] ${appWidgetId} null db")
            // The activity's own intent is handed to cancelPendingAlarm before this widget's
            // refresh is cancelled for the given mode.
            intent?.let {
                TollRateScheduler.cancelPendingAlarm(context, it)
            }
            TollRateScheduler.cancelTollRateRefresh(context, appWidgetId, mode)
        }
    }
}
