package com.galbefen

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.util.concurrent.TimeUnit

/** Jobs 41, 42: the nearby car park page's buttons and a car park's detail page. */
@RunWith(RobolectricTestRunner::class)
class CarParkTest : AppTest() {
    private lateinit var main: MainActivity

    @Before
    fun start() {
        // The start's answers (config, shortcuts) come in before the first layout of the screen.
        val controller = Robolectric.buildActivity(MainActivity::class.java).create()
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        main = controller.start().postCreate(null).resume().visible().get()
        ShadowLooper.idleMainLooper()
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            // The clock moves on too, so the requests the app posts with a delay are sent.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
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

    /** Job 42: a car park picked on the map opens its detail page, named after it. */
    @Test
    fun carParkOpensItsDetailPage() {
        Main.useCarParkWebView = false
        val park = MarkerInfo("P", "CP001", "", "Harbour City Car Park", "3-27 Canton Road", "", "", "", 22.2959, 114.169,
            "", "", "EN", "P", "", "", "", "", 1.0, "", "", "", "", "Y", "Y", "N", "N", "N", "N", "Y", "N", "N")
        CarParkNavigator.openCarParkDetail(main, "nearByCarParkView", park)
        ShadowLooper.idleMainLooper()
        val page = main.carParkDetailsView
        assertEquals("CP001", page.parkId)
        assertEquals("Harbour City Car Park", page.bottomBar.binding.zoom0Label.text.toString())
        assertTrue(main.getCurrentExpandView() === page.getCarparkView())
    }
}
