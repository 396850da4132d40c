package com.galbefen

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import app.carpark2.model.MarkerInfo
import app.carpark3.CarParkClickListener
import app.carpark3.CarParkNavigator
import app.carpark3.NearbyCarParkView
import app.ui3.CarparkLegendHelper
import app.util2.UiHelper
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** Jobs 41, 42, 45: the nearby car park page's buttons and a car park's detail page. */
@RunWith(RobolectricTestRunner::class)
class CarParkTest {
    companion object {
        @JvmStatic @BeforeClass fun server() { StubServer.shared() }
    }

    private lateinit var main: MainActivity

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        ShadowLooper.idleMainLooper()
    }

    /** Job 41: the filter sheet lists the car park types; the type tapped becomes the one the car parks are asked for. */
    @Test
    fun filterSheetPicksTheCarParkType() {
        CarParkClickListener(NearbyCarParkView(main), 2).onClick(View(main))
        val sheet = ShadowDialog.getLatestDialog()
        assertTrue(sheet.isShowing)
        val rows = sheet.findViewById<LinearLayout>(R.id.bottom_filter_dialog_scroll_list_view)
        assertEquals(UiHelper.carparkTypeResources().size, rows.childCount)
        val motorcycle = CarparkLegendHelper.radioButtons["M"]!!
        motorcycle.performClick()
        assertEquals("M", Main.selectedCarParkType)
        assertEquals("M", UiHelper.getSharedPreferencesStr2(main, "selectedCarParkType", "P"))
        assertTrue(motorcycle.isChecked)
        assertFalse((CarparkLegendHelper.radioButtons["P"] as RadioButton).isChecked)
    }

    /** Job 42: a car park picked on the map opens its detail page with its vacancy from the server. */
    @Test
    fun detailPageShowsVacancy() {
        Main.useCarParkWebView = false
        UiHelper.setSharedPreferencesString(main, "selectedCarParkType", "P")
        val park = MarkerInfo("P", "CP001", "", "Harbour City Car Park", "3-27 Canton Road", "", "", "", 22.2959, 114.169,
            "", "", "EN", "P", "", "", "", "", 1.0, "", "", "", "", "Y", "Y", "N", "N", "N", "N", "Y", "N", "N")
        CarParkNavigator.openCarParkDetail(main, "nearByCarParkView", park)
        val page = main.carParkDetailsView
        assertEquals("Harbour City Car Park", page.bottomBar.binding.zoom0Label.text.toString())
        waitFor { (page.mainLayout.menu2TollLabel as TextView).text.isNotEmpty() }
        assertEquals("Private car", (page.mainLayout.menu2TollLabel as TextView).text.toString())
        assertTrue((page.mainLayout.menu2Label as TextView).text.toString().toInt() >= 0)
    }

    /** Job 45: the EV button asks first, then opens the charger site in the app's language. */
    @Test
    fun evButtonOpensTheChargerSite() {
        Main.skipEvEasyDialog = false
        CarParkClickListener(NearbyCarParkView(main), 0).onClick(View(main))
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<LinearLayout>(R.id.ev_charging_easy_dialog_confirm_button).performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.endsWith("?lang=" + Main.languageCode.lowercase()))
    }
}
