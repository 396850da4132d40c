package com.galbefen

import android.content.Intent
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.util.concurrent.TimeUnit

/** The car park widget's tap opens the home screen on that car park's details (NearbyCarParkCallback). */
@RunWith(RobolectricTestRunner::class)
class WidgetCarParkTest : AppTest() {
    @Test
    fun widgetTapOpensItsCarPark() {
        val tap = Intent(app, MainActivity::class.java).putExtra("isWidget", true).putExtra("widgetType", "carPark")
            .putExtra("carParkId", "CP001").putExtra("carParkName", "Harbour City Car Park")
            .putExtra("lat", "22.2959").putExtra("lon", "114.169").putExtra("appWidgetId", 5)
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        val until = System.currentTimeMillis() + 15000
        while (main.currentViewName != "CarParkDetailsView" && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
        assertEquals("CarParkDetailsView", main.currentViewName)
        assertEquals("CP001", main.carparkDetailsView.parkId)
    }
}
