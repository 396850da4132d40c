package com.galbefen

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.galbefen.widget.RoadHarbourCrossingsTollRates
import com.galbefen.widget.RoadHarbourCrossingsTollRates2x2
import com.galbefen.widget.RoadHarbourCrossingsTollRatesConfigureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The road harbour crossings toll widget shows the tolls of widget_data.db, which a first
 * start builds from what the app ships (the asset widget_data.sql), for the vehicle type picked in
 * its configure activity, the day type (Sunday or public holiday: B) and the time.
 */
@RunWith(RobolectricTestRunner::class)
class TollWidgetTest : AppTest() {
    /**
     * The tolls the app ships at [time] (HH:mm:ss): Monday to Saturday (A) off-peak, peak, normal,
     * peak, off-peak; Sundays and general holidays (B) $25 by day; a motorcycle pays 40% of a car's.
     */
    private fun fee(id: String, dayType: String, time: String, vt: String): Int {
        val car = if (dayType == "B") (if (time >= "10:15:00" && time < "19:15:00") 25 else 20)
            else if (time < "07:30:00" || time >= "19:00:00") 20
            else if (time < "10:15:00" || time >= "16:30:00") (if (id == "WHC") 60 else 40)
            else 30
        return if (vt == "MC") car * 2 / 5 else car
    }

    private fun now() = SimpleDateFormat("HH:mm:ss").format(Date())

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
        tapOnScreen(confirm)
        assertTrue(configure.isFinishing)
        return id
    }

    private fun shown(id: Int, view: Int): String {
        val widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id)
        return widget.findViewById<TextView>(view).text.toString()
    }

    private val sunday get() = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY

    /** The toll shown for a crossing is the shipped one at the time of the update (either side of it, should a period end meanwhile). */
    private fun assertToll(widget: Int, view: Int, id: String, dayType: String, vt: String, before: String, after: String) {
        val shown = shown(widget, view)
        assertTrue(shown, shown in setOf("$" + fee(id, dayType, before, vt), "$" + fee(id, dayType, after, vt)))
    }

    @Test
    fun widgetShowsTheTollsOfThePickedVehicleType() {
        val before = now()
        val id = addWidget(R.id.roadHarbourCrossingsTollRatesConfigurePrivateCarTv)
        val after = now()
        val day = if (sunday) "B" else "A"
        assertToll(id, R.id.rhctr_widget_whc_toll, "WHC", day, "PC", before, after)
        assertToll(id, R.id.rhctr_widget_cht_toll, "CHT", day, "PC", before, after)
        assertToll(id, R.id.rhctr_widget_ehc_toll, "EHC", day, "PC", before, after)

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

    /** Removing a 2x2 widget cancels its update alarms; the launcher's broadcast reaches its provider. */
    @Test
    fun removedWidgetStopsItsUpdates() {
        val id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(RoadHarbourCrossingsTollRates2x2::class.java, R.layout.road_harbour_crossings_toll_rates_2x2)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        fun updates() = alarms.scheduledAlarms.count { shadowOf(it.operation).savedIntent.action == "RHCTR2_AUTO_UPDATE" }
        assertEquals(20, updates())
        RoadHarbourCrossingsTollRates2x2().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        assertEquals(0, updates())
    }

    /** Today in the table's public holidays (as a year's list brings it): day type B, here for a motorcycle. */
    @Test
    fun publicHolidayTakesDayTypeBForMotorcycles() {
        Main.rttiWidgetDatabase!!.writableDatabase.execSQL("INSERT INTO public_holiday VALUES (?)", arrayOf(SimpleDateFormat("yyyy-MM-dd").format(Date())))
        val before = now()
        val id = addWidget(R.id.roadHarbourCrossingsTollRatesConfigureMotorcycleTv)
        assertToll(id, R.id.rhctr_widget_cht_toll, "CHT", "B", "MC", before, now())
    }
}
