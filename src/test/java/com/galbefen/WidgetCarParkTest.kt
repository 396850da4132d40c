package com.galbefen

import android.app.Activity
import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.util.ParcelUtils
import com.galbefen.widget.NewAppWidget
import com.galbefen.widget.NewAppWidgetConfigureActivity
import com.galbefen.widget.WidgetCarParkList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.util.concurrent.TimeUnit

/**
 * The car park widget, configured on its configure screen, drawn with its car park's
 * vacancy, refreshed by its alarm, and its tap opening that car park's details.
 */
@RunWith(RobolectricTestRunner::class)
class WidgetCarParkTest : AppTest() {
    private val widgets get() = AppWidgetManager.getInstance(app)

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }

    private fun shown(id: Int, viewId: Int) = shadowOf(widgets).getViewFor(id).findViewById<TextView>(viewId).text.toString()

    /** The refresh the widget's alarm sends (AUTO_UPDATE): the alarm set for the widget goes off. */
    private fun refresh(id: Int) = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms.mapNotNull { it.operation }
        .last { shadowOf(it).savedIntent.action == "AUTO_UPDATE" && shadowOf(it).savedIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0) == id }.send()

    @Test
    fun configuredWidgetShowsItsCarParkAndOpensIt() {
        val id = shadowOf(widgets).createWidget(NewAppWidget::class.java, R.layout.new_app_widget)
        // The configure screen the system opens for the new widget; its car park row opens the picker.
        val config = Robolectric.buildActivity(NewAppWidgetConfigureActivity::class.java,
            Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
        // The row that asks for a car park (the screen was blank); its confirm button shows, with its word, once one is picked.
        tapOnScreen(views(config.window.decorView).first { (it as? TextView)?.hint == config.getString(R.string.widget_choose_carpark) })
        val pick = shadowOf(config).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(WidgetCarParkList::class.java, pick.intent).setup().get()
        val list = (picker.findViewById<View>(android.R.id.content) as android.view.ViewGroup).let { root ->
            fun find(v: View): ListView? = v as? ListView ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(root)!!
        }
        waitFor { list.adapter != null && list.adapter.count > 0 }
        val row = (0 until list.adapter.count).first { list.adapter.getItem(it) == "Harbour City Car Park" }
        // The row, dragged up into the list as a finger does, tapped where it shows.
        ShadowLooper.idleMainLooper()
        fun shownRow() = list.getChildAt(row - list.firstVisiblePosition)?.takeIf { inWindow(it) }
        repeat(20) { if (shownRow() == null) { dragMiddle(list, 0f, -list.height / 2f, picker.window.decorView); ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS) } }
        tapOnScreen(shownRow()!!)
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS) // the list clicks its row once the press shows
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(picker).resultCode)
        shadowOf(config).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertTrue(views(config.mainLayout.btQuit).any { it.isShown && (it as? TextView)?.text == config.getString(R.string.WIDGET_CONFIRM) })
        waitFor { config.isFinishing }
        assertTrue(config.isFinishing)
        // Closed on the server's answer with the result the home screen keeps the widget on: OK and its id.
        assertEquals(Activity.RESULT_OK, shadowOf(config).resultCode)
        assertEquals(id, shadowOf(config).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        assertEquals("CP001", ParcelUtils.readWidgetText(app, id, "carParkId"))
        assertEquals("Harbour City Car Park", shown(id, R.id.appwidget_carpark_name))

        // The alarm's refresh draws the car park's vacancy (the stub's count, a number or "-" when closed).
        refresh(id)
        waitFor { ParcelUtils.readWidgetText(app, id, "LastUpdateTime") != app.getString(R.string.appwidget_text) }
        val vacancy = shown(id, R.id.appwidget_vacancy)
        assertTrue(vacancy, vacancy.matches(Regex("\\d+|-|N/A")))

        // The widget's tap (its broadcast, as the home screen sends it) opens the app on that car park's details, named after it.
        shadowOf(widgets).getViewFor(id).findViewById<View>(R.id.appwidget_carpark_name).performClick()
        ShadowLooper.idleMainLooper()
        val open = shadowOf(app).nextStartedActivity
        assertEquals("CP001", open.getStringExtra("carParkId"))
        val screen = Robolectric.buildActivity(MainActivity::class.java, open).setup()
        val main = screen.get()
        waitFor { main.currentViewName == "CarParkDetailsView" }
        assertEquals("CP001", main.carparkDetailsView.parkId)
        val name = main.carparkDetailsView.bottomBar.binding.zoom0Label
        assertEquals("Harbour City Car Park", name.text.toString())
        // A second widget's tap (Star House) comes to the open app as a new intent and shows that car park's details.
        val star = shadowOf(widgets).createWidget(NewAppWidget::class.java, R.layout.new_app_widget)
        for ((key, value) in listOf("CarParkName" to "Star House Car Park", "carParkId" to "CP002", "lat" to "22.2942", "lon" to "114.1695"))
            ParcelUtils.saveWidgetText(app, value, key, star)
        shadowOf(widgets).getViewFor(star).findViewById<View>(R.id.appwidget_carpark_name).performClick()
        ShadowLooper.idleMainLooper()
        screen.newIntent(shadowOf(app).nextStartedActivity)
        waitFor { main.carparkDetailsView.parkId == "CP002" && name.isShown && name.text.toString() == "Star House Car Park" }
        assertTrue(name.isShown)
        assertEquals("Star House Car Park", name.text.toString())
        // The back key goes to the home page under it, the app stays open.
        main.onBackPressed()
        assertEquals("homeView", main.currentViewName)
        assertTrue(!main.isFinishing)
    }

    /** A refresh the server refuses (a car park it no longer has) keeps what the widget showed. */
    @Test
    fun refusedRefreshKeepsTheWidget() {
        val id = shadowOf(widgets).createWidget(NewAppWidget::class.java, R.layout.new_app_widget)
        ParcelUtils.saveWidgetText(app, "Gone Car Park", "CarParkName", id)
        ParcelUtils.saveWidgetText(app, "CP999", "carParkId", id)
        ParcelUtils.saveWidgetText(app, "12", "MarkerText", id)
        val served = StubServer.shared().served()
        val before = served.size
        refresh(id)
        waitFor { served.drop(before).any { it.startsWith("EMAPI getFullCarparkList") } }
        Thread.sleep(300)
        assertEquals("12", ParcelUtils.readWidgetText(app, id, "MarkerText"))
        assertEquals(app.getString(R.string.appwidget_text), ParcelUtils.readWidgetText(app, id, "LastUpdateTime"))
    }

    /** The tap of a widget whose car park the server no longer has opens details without figures. */
    @Test
    fun goneCarParkShowsNoFigures() {
        // A widget drawn by the provider's update, whose car park (saved when the server still had it) is gone; its tap.
        val id = shadowOf(widgets).createWidget(NewAppWidget::class.java, R.layout.new_app_widget)
        for ((key, value) in listOf("CarParkName" to "Gone Car Park", "carParkId" to "CP999", "lat" to "22.2959", "lon" to "114.169"))
            ParcelUtils.saveWidgetText(app, value, key, id)
        shadowOf(widgets).getViewFor(id).findViewById<View>(R.id.appwidget_carpark_name).performClick()
        ShadowLooper.idleMainLooper()
        val served = StubServer.shared().served()
        val before = served.size
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        waitFor { served.drop(before).any { it.startsWith("EMAPI getcarparkdetail3") } }
        val page = main.carparkDetailsView
        waitFor { main.currentViewName == "CarParkDetailsView" && page.mainLayout.closeView.visibility == View.GONE }
        assertEquals("CP999", page.parkId)
        assertEquals(View.GONE, (page.mainLayout.dialog as android.widget.LinearLayout).visibility)
        assertEquals(View.GONE, page.mainLayout.closeView.visibility)
    }
}
