package com.galbefen

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.view.View
import android.widget.TextView
import com.galbefen.widget.RoadHarbourCrossingsTollRates
import com.galbefen.widget.RoadHarbourCrossingsTollRatesConfigureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Job 57: the road harbour crossings toll widget shows the tolls of widget_data.db for the vehicle
 * type picked in its configure activity, the day type (Sunday or public holiday: B) and the time.
 */
@RunWith(RobolectricTestRunner::class)
class TollWidgetTest : AppTest() {
    /** Tolls by crossing: day type A before noon, A after, B all day; a motorcycle pays a tenth. */
    private fun fee(id: String, dayType: String, morning: Boolean, vt: String): Int {
        val base = mapOf("WHC" to 60, "CHT" to 40, "EHC" to 30).getValue(id)
        val car = if (dayType == "B") base / 2 else if (morning) base else base + 10
        return if (vt == "MC") car / 10 else car
    }

    /** The toll table as the app keeps it (widget_data.db), and today as a public holiday when [holiday]. */
    private fun writeTollTable(holiday: Boolean) {
        val file = File(app.getDir("databases", Context.MODE_PRIVATE), "widget_data.db")
        file.delete()
        val db = SQLiteDatabase.openOrCreateDatabase(file, null)
        db.execSQL("CREATE TABLE CROSS_HARBOUR_TOLL_FEE (ID TEXT, DAY_TYPE TEXT, STIME TEXT, ETIME TEXT, VT TEXT, FEE TEXT)")
        db.execSQL("CREATE TABLE public_holiday (ph_date TEXT)")
        for (id in listOf("WHC", "CHT", "EHC")) for (day in listOf("A", "B")) for (vt in listOf("PC", "MC")) {
            db.execSQL("INSERT INTO CROSS_HARBOUR_TOLL_FEE VALUES (?, ?, '00:00:00', '12:00:00', ?, ?)", arrayOf(id, day, vt, "${fee(id, day, true, vt)}.00"))
            db.execSQL("INSERT INTO CROSS_HARBOUR_TOLL_FEE VALUES (?, ?, '12:00:00', '23:59:59', ?, ?)", arrayOf(id, day, vt, "${fee(id, day, false, vt)}.00"))
        }
        if (holiday) db.execSQL("INSERT INTO public_holiday VALUES (?)", arrayOf(SimpleDateFormat("yyyy-MM-dd").format(Date())))
        db.version = 44
        db.close()
    }

    /** Adds the widget as the launcher does, then picks the vehicle type (a touch on its label) in its configure activity. */
    private fun addWidget(vehicleLabel: Int): Int {
        val manager = shadowOf(AppWidgetManager.getInstance(app))
        val id = manager.createWidget(RoadHarbourCrossingsTollRates::class.java, R.layout.road_harbour_crossings_toll_rates_4x2)
        val configure = Robolectric.buildActivity(RoadHarbourCrossingsTollRatesConfigureActivity::class.java,
            Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        val confirm = configure.findViewById<View>(R.id.roadHarbourCrossingsTollRatesConfigureConfirmBtn)
        assertEquals(View.GONE, confirm.visibility)
        ShadowLooper.idleMainLooper()
        val at = IntArray(2).also { configure.findViewById<View>(vehicleLabel).getLocationInWindow(it) }
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP))
            configure.window.decorView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, at[0] + 1f, at[1] + 1f, 0))
        ShadowLooper.idleMainLooper()
        // The type picked, the confirm button shows.
        assertEquals(View.VISIBLE, confirm.visibility)
        confirm.performClick()
        assertTrue(configure.isFinishing)
        return id
    }

    private fun shown(id: Int, view: Int): String {
        val widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id)
        return widget.findViewById<TextView>(view).text.toString()
    }

    private val morning get() = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12
    private val sunday get() = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY

    @Test
    fun widgetShowsTheTollsOfThePickedVehicleType() {
        writeTollTable(holiday = false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val id = addWidget(R.id.roadHarbourCrossingsTollRatesConfigurePrivateCarTv)
        val day = if (sunday) "B" else "A"
        assertEquals("$" + fee("WHC", day, morning, "PC"), shown(id, R.id.rhctr_widget_whc_toll))
        assertEquals("$" + fee("CHT", day, morning, "PC"), shown(id, R.id.rhctr_widget_cht_toll))
        assertEquals("$" + fee("EHC", day, morning, "PC"), shown(id, R.id.rhctr_widget_ehc_toll))

        // Its alarms (an update and a cancel for each of the 20 weekday time slots) come back to it.
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        assertEquals(40, alarms.size)
        val actions = alarms.map { shadowOf(it.operation).savedIntent }
        assertTrue(actions.all { it.component!!.className == RoadHarbourCrossingsTollRates::class.java.name })
        assertEquals(20, actions.count { it.action == "RHCTR_AUTO_UPDATE" })

        // A tap opens the app on the crossings' tolls for that vehicle type.
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById<View>(R.id.rhctr_widget_tolls).performClick()
        ShadowLooper.idleMainLooper()
        val tap = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("realTimeTollInfo", tap.getStringExtra("widgetType"))
        assertEquals("PC", tap.getStringExtra("carType"))
    }

    @Test
    fun publicHolidayTakesDayTypeBForMotorcycles() {
        writeTollTable(holiday = true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val id = addWidget(R.id.roadHarbourCrossingsTollRatesConfigureMotorcycleTv)
        assertEquals("$" + fee("CHT", "B", morning, "MC"), shown(id, R.id.rhctr_widget_cht_toll))
    }
}
