package com.galbefen

import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.map2.MapTileUtils
import android.widget.TextView
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowDialog
import app.util2.UiHelper
import androidx.recyclerview.widget.RecyclerView
import app.model.CategoryItem
import com.google.firebase.FirebaseApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** A beacon near a sign, or the home's tile, opens the way finder; it lists getPoiCat's way-finder categories; a category tapped lists its places with walking distances. */
@RunWith(RobolectricTestRunner::class)
class WayFinderTest : AppTest() {
    private lateinit var main: MainActivity

    @Test
    fun categoryTappedListsItsPlaces() {
        // The way finder's tile among the home's built-in shortcuts (no saved tiles), tapped; it comes back to this screen as the system delivers it.
        UiHelper.executeSql("DELETE FROM shortcut", null)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = home.get()
        ShadowLooper.idleMainLooper()
        val label = main.getString(UiHelper.getShortcutMap<Int>(main)["way_finder"]!!['L']!!)
        tapTile(home, main.currentView!!, label)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS)
        val finder = main.wayFinderController
        assertSame(finder.getWayFinderView(), main.currentView)
        waitFor { finder.categoryItems.isNotEmpty() }
        val list = finder.wayFinderLayout.f as RecyclerView
        assertTrue(finder.categoryItems.isNotEmpty())
        assertEquals(finder.categoryItems.size, list.adapter!!.itemCount)

        // A category with no map of its own, tapped, lists its places by sub-category.
        val row = finder.categoryItems.map { it as CategoryItem }.indexOfFirst { it.wayfinderInfo == null }
        // No blank label on the page; the row, dragged into view, shows its category's name only, and is tapped.
        assertTrue(views(main.currentView!!).none { it is TextView && it.isShown && it.text.isEmpty() })
        dragInto(list, tap = false) { list.findViewHolderForAdapterPosition(row)?.itemView }
        val item = list.findViewHolderForAdapterPosition(row)!!.itemView
        assertEquals(listOf((finder.categoryItems[row] as CategoryItem).name), views(item).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() })
        tapOnScreen(item)
        waitFor { finder.poisByCategory.isNotEmpty() }
        assertTrue(finder.poisByCategory.isNotEmpty())
        assertTrue(finder.poisByCategory.values.flatten().all { it.walkDist.isNotEmpty() })
    }

    /**
     * The app's first start with Bluetooth on and a beacon near that advertises [sign]: the start
     * puts the transport database in place and the app scans; at the scan's end the nearest sign is
     * offered in a dialog, whose confirm button is tapped.
     */
    private fun confirmBeacon(sign: String) {
        val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        Shadows.shadowOf(adapter).setEnabled(true)
        val beacon = adapter.getRemoteDevice("00:11:22:33:44:55")
        Shadows.shadowOf(beacon).setName(sign)
        Shadows.shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(beacon, null, -60, 0))
        Main.languageCode = "EN"
        Main.transportDatabase = null
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { main.beaconScanner?.scanning == true }
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(sign in texts(dialog.window!!.decorView))
        tapOnScreen(views(dialog.window!!.decorView).first { (it as? TextView)?.text == main.getString(R.string.general_confirm_open) })
    }

    /** A beacon near a sign opens the way finder at the sign's station (getDeeplinkWayfinder's start point, getPoiCat's places). */
    @Test
    fun aBeaconNearASignOpensTheWayFinderThere() {
        confirmBeacon("TST")
        waitFor { main.wayFinderController.poiItems.isNotEmpty() }
        assertEquals("WayFinderView", main.currentViewName)
        assertEquals("Tsim Sha Tsui", main.originName)
        assertTrue((main.wayFinderController.wayFinderLayout.g as RecyclerView).adapter!!.itemCount > 0)
    }

    /** A beacon whose sign the server does not know: no start point comes, and the home screen stays. */
    @Test
    fun anUnknownSignLeavesHome() {
        val asked = { StubServer.shared().served().count { it.startsWith("EMAPI getDeeplinkWayfinder ") } }
        val before = asked()
        confirmBeacon("XYZ")
        waitFor { asked() > before }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("homeView", main.currentViewName)
        assertEquals("", main.originName)
    }

    /**
     * A sign's link, opened as the system opens it (the splash, then the main screen it starts): the
     * way finder opens from the sign's place (getDeeplinkWayfinder's answer for the sign); a sign
     * the server does not know leaves the home screen.
     */
    @Test
    fun aSignsLinkOpensTheWayFinderAtTheSign() {
        main = open("JOR")
        waitFor(15000, 50) { main.currentViewName == "WayFinderView" && main.wayFinderController.poiItems.isNotEmpty() }
        assertEquals("WayFinderView", main.currentViewName)
        assertEquals("Jordan", main.originName)
        assertTrue((main.wayFinderController.wayFinderLayout.g as RecyclerView).isShown)

        val asked = { StubServer.shared().served().count { it.startsWith("EMAPI getDeeplinkWayfinder ") } }
        val before = asked()
        main = open("XYZ")
        waitFor(15000, 50) { asked() >= before + 2 }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("homeView", main.currentViewName)
        assertEquals("", main.originName)
    }

    /**
     * Each sign's link shows the map around its sign with the categories of the places there,
     * the first of them with its minutes' walk from the sign; the location service's fixes
     * show the location marker on that map.
     */
    @Test
    fun signsLinksListThePlacesAroundEachSign() {
        Shadows.shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply { packageName = "com.google.android.gms" })
        val places = mapOf("WAC" to listOf("Wan Chai", "Shopping", "Wan Chai Computer Centre", "1"), "YMT" to listOf("Yau Ma Tei", "Hospitals", "Kwong Wah Hospital", "4"),
            "CEN" to listOf("Central", "Government offices", "City Hall", "4"), "TST" to listOf("Tsim Sha Tsui", "Museums", "Parks", "Shopping", "Space Museum", "4"))
        for ((sign, expected) in places) {
            val shown = expected.dropLast(2)
            main = open(sign)
            waitFor(15000, 50) { main.currentViewName == "WayFinderView" && main.wayFinderController.poiItems.isNotEmpty() }
            val page = main.wayFinderController.getWayFinderView()
            assertEquals(shown, views(page).filter { it is TextView && it.isShown && it.text.isNotEmpty() }.map { (it as TextView).text.toString() }.dropLast(1)) // the map's credit last
            val first = main.wayFinderController.poiItems[0]
            assertEquals(expected.takeLast(2), listOf(first.name, first.walkTime))
        }
        val fix = android.content.Intent("com.galbefen.action.FOREGROUND_ONLY_LOCATION_BROADCAST")
            .putExtra("com.galbefen.extra.LOCATION", android.location.Location("fused").apply { latitude = 22.2955; longitude = 114.1722 })
        // The first fix builds the marker, the next one places it, and a later fix moves it there.
        repeat(2) { androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(main).sendBroadcastSync(fix) }
        val marker = main.wayFinderController.map.myMarkersView[false]!!
        assertTrue(marker.isShown)
        val (x, y) = marker.translationX to marker.translationY
        fix.putExtra("com.galbefen.extra.LOCATION", android.location.Location("fused").apply { latitude = 22.2965; longitude = 114.1732 })
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(main).sendBroadcastSync(fix)
        assertTrue(marker.isShown)
        assertTrue("the marker moves north-east to the later fix", marker.translationX > x && marker.translationY < y)
        // A double tap zooms the map in a step; a fix at the centre of the view then shows the marker there.
        val view = main.wayFinderController.map.mapView
        doubleTapMiddle(view)
        assertEquals(17, view.zoomLevel)
        val (lat, lng) = MapTileUtils.tileToLatLng(view.centerWorldX / 512, view.centerWorldY / 512, 17)
        fix.putExtra("com.galbefen.extra.LOCATION", android.location.Location("fused").apply { latitude = lat + 0.000231; longitude = lng - 4.6e-05 })
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(main).sendBroadcastSync(fix)
        assertTrue(marker.isShown)
        assertEquals(0f, marker.translationX, 2f)
        assertEquals(0f, marker.translationY, 2f)
    }

    /** A sign's link, opened as the system opens it: the splash, then the main screen it starts. */
    private fun open(sign: String): MainActivity {
        Main.languageCode = "EN"
        UiHelper.setSharedPreferencesBoolean(app, "onInstall", false)
        val link = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://deeplink.transit-app.example/index.php?action=wayfinder&sign=$sign"))
        return Robolectric.buildActivity(MainActivity::class.java, splashNext(link)).setup().get()
    }

    private fun texts(v: View) = views(v).mapNotNull { (it as? TextView)?.text?.toString() }

}
