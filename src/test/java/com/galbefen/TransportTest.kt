package com.galbefen

import android.content.Intent
import android.net.Uri
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.nearby.NearbyRouteViewHolder
import app.util2.UiHelper
import app.util2.ZipDatabaseUpdater
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.Sqlite
import stubs.server.StubServer
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Public transport: the offline database that the app downloads at its start,
 * and the pages that read it.
 */
@RunWith(RobolectricTestRunner::class)
class TransportTest : AppTest() {
    override val inServiceHours = true
    private fun waitFor(done: () -> Boolean) = waitFor(20000, 50, done)

    private fun served(api: String) = StubServer.shared().served().count { it.startsWith("EMAPI $api ") }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView) listOf(v.text.toString()) else emptyList()

    /** The app started with no database: the one getFile serves is checked and put in place. */
    private fun startWithDatabase(): MainActivity {
        // The language the start page sets.
        Main.languageCode = "EN"
        // A download an earlier test's start began (on its own threads) ends first: its updater
        // would put its file in place over this one's, or keep this start from asking (the app
        // asks only while no download runs); one that ended with its test's looper never takes its flag down.
        waitFor { !Main.isOfflineDbProcessing }
        Main.isOfflineDbProcessing = false
        Main.transportDatabase = null
        val asked = served("getFile")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { served("getFile") > asked && Main.transportDatabase != null && !Main.isOfflineDbProcessing }
        assertTrue("the database getFile serves is in place", Main.transportDatabase != null)
        return main
    }

    @Test
    fun theDatabaseIsDownloadedAtTheStart() {
        startWithDatabase()
        // public_transport_v4.db is in place, and the routes of the data set are read from it.
        assertTrue(Main.transportDBFile.length() > 300000)
        val rows = UiHelper.queryDatabase("SELECT ROUTE_NAMEE FROM TROUTE WHERE ROUTE_ID=?", listOf(mapOf('l' to "102")), Main.transportDatabase)
        assertEquals("104", UiHelper.getResultField(0, "ROUTE_NAMEE", rows))
        assertEquals("202501010000", UiHelper.getSharedPreferencesStr2(app, "TROUTE_LASTUPDATE", ""))
    }

    /** A file that fails the app's checks (too few routes and stops) is not put in place: the app keeps its database and tries again. */
    @Test
    fun aDatabaseThatFailsTheChecksIsNotPutInPlace() {
        val main = startWithDatabase()
        val kept = Main.transportDatabase
        val small = Sqlite().table("TROUTE", "ROUTE_ID INTEGER").table("TSTOP", "STOP_ID INTEGER").table("TRSTOP", "ROUTE_ID INTEGER")
            .table("MTR_STOP", "STOPCODE TEXT").table("LRT_PLATFORM", "ROUTE_ID INTEGER").table("td_pti", "id INTEGER")
        for (i in 1..2000) small.row("TROUTE", i).row("TSTOP", i).row("TRSTOP", i)
        val zip = ByteArrayOutputStream()
        ZipOutputStream(zip).use { it.putNextEntry(ZipEntry("public_transport_v4.db")); it.write(small.bytes()); it.closeEntry() }
        val retries = main.offlineDbRetryCount
        ZipDatabaseUpdater(0, zip.toByteArray(), main, false, false, 0).run()
        assertSame(kept, Main.transportDatabase)
        assertEquals(retries + 1, main.offlineDbRetryCount)
        assertNotEquals(0L, Main.transportDBFile.length())
    }

    /** The TRANSPORT page, from the bottom menu, on the device at the Star Ferry (or [lat], [lon]): its nearby routes listed. */
    private fun openNearby(main: MainActivity, lat: Double = 22.2938, lon: Double = 114.1686) {
        val locations = app.getSystemService(LocationManager::class.java)
        // The page reads the device's place only with the location permission granted.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locations).setProviderEnabled("gps", true)
        shadowOf(locations).setLastKnownLocation("gps", Location("gps").apply { latitude = lat; longitude = lon })
        tapOnScreen(main.findViewById(R.id.bottomMenu3))
        waitFor { main.isRealtimeControllerInitialized() && main.realtimeController.isAdapterInitialized() && main.realtimeController.nearbyRouteAdapter.routes.isNotEmpty() }
    }

    /** The panel's handle tapped lowers the list and gives the map the page; tapped again, the list comes up: the bottom menu stays at the window's foot. */
    @Test
    fun theHandleMovesTheNearbyPanel() {
        val main = startWithDatabase()
        openNearby(main)
        val page = main.transportView.mainLayout
        fun foot() = IntArray(2).also { page.expandViewLinearMenuView.getLocationInWindow(it) }[1] + page.expandViewLinearMenuView.height
        val listUp = page.expandViewMapView.height
        tapHandle(main.transportView)
        assertTrue("$listUp -> ${page.expandViewMapView.height}", page.expandViewMapView.height > listUp + 100)
        assertEquals(main.window.decorView.height, foot())
        tapHandle(main.transportView)
        assertEquals(listUp, page.expandViewMapView.height)
        assertEquals(main.window.decorView.height, foot())
    }

    /** The arrival times a list's rows show. */
    private fun etas(list: RecyclerView) = (0 until list.childCount).map { (list.getChildViewHolder(list.getChildAt(it)) as NearbyRouteViewHolder).etaContainer.text.toString() }

    /**
     * The TRANSPORT page opens on the device's position (Star Ferry): the stops near it
     * (getNearbyStop2) and the routes that call there, read from the offline database, with their ETA;
     * the map's filter takes a mode off the list and shows it off when opened again.
     */
    @Test
    fun transportPageListsTheRoutesNearTheDevice() {
        val main = startWithDatabase()
        val asked = served("getNearbyStop2")
        openNearby(main)
        assertEquals("nearbyTransportView", main.currentViewName)
        assertEquals(asked + 1, served("getNearbyStop2"))
        val rows = main.realtimeController.nearbyRouteAdapter.routes
        // Route 1 (KMB) and minibus 6 call at Star Ferry; the residents' services of the estates do not.
        assertTrue(rows.map { it.routeName }.toString(), rows.any { it.routeName == "1" && it.stopName == "Star Ferry Bus Terminus" })
        assertTrue(rows.none { it.companyCode == "RS" })
        // The rows show the next arrivals getEta computed from the stub's timetable.
        val list = main.realtimeController.mainLayout.itemList
        waitFor { etas(list).any { it.isNotEmpty() } }
        assertTrue(etas(list).toString(), etas(list).any { it.matches(Regex("\\d\\d:\\d\\d.*")) })

        // The map's filter: buses turned off and the sheet closed, the list is shorter; opened
        // again, the sheet shows buses off; turned on again, the list is whole again.
        fun routes() = main.realtimeController.nearbyRouteAdapter.routes
        val before = routes().size
        val bus = main.getString(R.string.transport_type_1)
        val (sheet, busSwitch) = filterSwitch(main, bus)
        tapOnScreen(busSwitch)
        tapOnScreen(sheet.findViewById(R.id.nearby_type_close_view))
        waitFor { routes().size < before }
        assertTrue(!sheet.isShowing)
        assertTrue(routes().size < before)
        val (again, busAgain) = filterSwitch(main, bus)
        assertTrue(!busAgain.isChecked)
        tapOnScreen(busAgain)
        tapOnScreen(again.findViewById(R.id.nearby_type_close_view))
        waitFor { routes().size == before }
        assertEquals(before, routes().size)
        // The NT-urban taxi row turned off shows off when the sheet opens again.
        val ntUrban = main.getString(R.string.transport_type_taxi_nt_urban)
        val (taxis, ntUrbanSwitch) = filterSwitch(main, ntUrban)
        tapOnScreen(ntUrbanSwitch)
        tapOnScreen(taxis.findViewById(R.id.nearby_type_close_view))
        assertTrue(!filterSwitch(main, ntUrban).second.isChecked)
    }


    /**
     * At Jordan: the MTR station beside the Jordan Road stop is listed, and each route and
     * direction calling at the stop once (the server gives the stop once for buses and once for
     * minibuses), the return direction with its own destination.
     */
    @Test
    fun transportPageAtJordanListsTheStationAndEachRouteOnce() {
        val main = startWithDatabase()
        openNearby(main, 22.305, 114.171)
        val rows = main.realtimeController.nearbyRouteAdapter.routes
        val list = main.realtimeController.mainLayout.itemList
        // Each row's words as it shows, the rows dragged into view one after another down the page's panel.
        val words = rows.indices.map { at ->
            dragInto(panel(main), tap = false) { list.findViewHolderForAdapterPosition(at)?.itemView }
            views(list.findViewHolderForAdapterPosition(at)!!.itemView).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }
        }
        fun shown(at: Int) = words[at]
        val station = rows.indexOfFirst { it.companyCode == "MTR" }
        assertTrue(rows.map { "${it.companyCode} ${it.stopName}" }.toString(), station >= 0)
        assertTrue(shown(station).toString(), shown(station).any { it.contains("Jordan") })
        // KMB 1 both ways, CTB 104 both ways, minibus 6 back (Jordan Road ends its way out).
        val stop = rows.filter { it.stopName == "Jordan Road" }
        assertEquals(listOf("1 1", "1 2", "104 1", "104 2", "6 2"), stop.map { "${it.routeName} ${it.routeSeq}" }.sorted())
        val back = rows.indexOfFirst { it.stopName == "Jordan Road" && it.routeName == "1" && it.routeSeq == 2 }
        assertTrue(shown(back).toString(), "Yau Ma Tei - Star Ferry Bus Terminus" in shown(back))
    }

    /** The TRANSPORT page's filter sheet, opened by its button on the map, and the switch of its row [label]. */
    private fun filterSwitch(main: MainActivity, label: String): Pair<android.app.Dialog, android.widget.Switch> {
        tapOnScreen(views(main.window.decorView).first { it.contentDescription == main.getString(R.string.transport_type_filter) })
        val sheet = ShadowDialog.getLatestDialog()
        val row = views(sheet.window!!.decorView).filterIsInstance<ViewGroup>()
            .first { r -> texts(r).filter { it.isNotEmpty() } == listOf(label) && views(r).count { it is android.widget.Switch } == 1 }
        val switch = views(row).filterIsInstance<android.widget.Switch>().single()
        // The sheet opens half up: dragged up by a finger until the row's switch shows.
        val decor = sheet.window!!.decorView
        repeat(5) {
            if (inWindow(switch)) return@repeat
            val t = android.os.SystemClock.uptimeMillis(); val x = decor.width / 2f; val y = decor.height * 0.8f
            decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
            for (step in 1..4) decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + step * 50L, android.view.MotionEvent.ACTION_MOVE, x, y - decor.height * 0.15f * step, 0))
            decor.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 250, android.view.MotionEvent.ACTION_UP, x, y - decor.height * 0.6f, 0))
            frame(decor)
        }
        // Its content dragged until the switch shows, and left to come to rest (a tap stops a moving scroll view).
        val content = sheet.findViewById<View>(R.id.nearby_type_content_view)!!.parent.parent as View
        dragInto(content, tap = false) { switch }
        repeat(10) { frame(decor) }
        dragInto(content, tap = false) { switch }
        return Pair(sheet, switch)
    }

    /** A nearby route tapped opens its stop's dialog, whose routes show the next arrivals getEta computed. */
    @Test
    fun aNearbyStopsDialogShowsTheEtaOfItsRoutes() {
        val main = startWithDatabase()
        openNearby(main)
        val at = main.realtimeController.nearbyRouteAdapter.routes.indexOfFirst { it.routeName == "1" }
        dragInto(panel(main)) { main.realtimeController.mainLayout.itemList.findViewHolderForAdapterPosition(at)?.itemView }
        fun find(v: View): RecyclerView? = v as? RecyclerView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val routes = find(ShadowDialog.getLatestDialog().window!!.decorView)!!
        waitFor { etas(routes).any { it.matches(Regex("\\d\\d:\\d\\d.*")) } }
        assertTrue(etas(routes).toString(), etas(routes).any { it.matches(Regex("\\d\\d:\\d\\d.*")) })
    }

    /** The transport page's panel, which scrolls (its tab buttons' scroll view). */
    private fun panel(main: MainActivity) = main.findViewById<View>(R.id.nearby_search_button_view).parent.parent as View

    /** The link a stop's QR code holds, opened as the system opens it: the splash, then the main screen it starts. */
    private fun scan(stopCode: String): MainActivity {
        UiHelper.setSharedPreferencesBoolean(app, "onInstall", false)
        val view = Intent(Intent.ACTION_VIEW, Uri.parse("https://deeplink.transit-app.example/index.php?qrscan=1&stopcode=$stopCode"))
        return Robolectric.buildActivity(MainActivity::class.java, splashNext(view)).setup().get()
            .also { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
    }

    /**
     * A residents' terminus's QR code opens the residents' services page on the routes that
     * call there (the stop's code looked up in the offline database), a route's stop tapped shows
     * its times; an unknown code lists none.
     */
    @Test
    fun aStopQrCodeListsTheResidentsServicesOfTheStop() {
        startWithDatabase()
        var main = scan("89001")
        val search = main.transportInfoView.residentsSearchPanel
        waitFor { search.dataList.isNotEmpty() && search.searchFieldViewBinding.searchFieldValue.text.isNotEmpty() }
        assertEquals(7, main.transportInfoView.currentMenu)
        assertEquals("Star Ferry Bus Terminus Residents' Terminus", search.searchFieldViewBinding.searchFieldValue.text.toString())
        assertTrue(search.dataList.map { it.routeNo }.toString(), search.dataList.any { it.routeNo == "NR2001" && it.companyCode == "RS" })
        assertTrue(search.dataList.all { it.companyCode == "RS" })

        // The route out of the terminus tapped: its stops; the terminus's row tapped shows its next
        // departures (getEtaAva lists the residents' services under RS, whose times getEta gives).
        val list = main.findViewById<RecyclerView>(R.id.transport_info_residents_recycler_view)
        dragInto(panel(main)) {
            (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { row -> views(row).any { it is TextView && it.text.toString() == "Star Ferry Bus Terminus Residents' Terminus to Star Ferry Bus Terminus Estate 1" } }
        }
        val stops = main.findViewById<RecyclerView>(R.id.route_detail_recycler_view)
        waitFor { stops.childCount > 0 }
        fun shown(row: View) = views(row).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }
        assertEquals(listOf("1. Star Ferry Bus Terminus Residents' Terminus"), shown(stops.getChildAt(0)))
        dragInto(stops.parent.parent as View) { stops.getChildAt(0) }
        waitFor { shown(stops.getChildAt(0)).any { it.contains(":") } }
        assertTrue(shown(stops.getChildAt(0)).toString(), shown(stops.getChildAt(0)).any { Regex("(\\d\\d:\\d\\d\\s*,?\\s*){3}").matches(it) })
        // Its route page button opens the route's page, which the server answers.
        dragInto(stops.parent.parent as View) { main.findViewById(R.id.route_detail_view1) }
        val page = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }
        assertTrue(page.dataString!!, page.dataString!!.endsWith("web/route/RS/NR2001?lang=EN"))
        assertEquals(200, (java.net.URL(page.dataString).openConnection() as java.net.HttpURLConnection).responseCode)

        main = scan("RS01")
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(main.transportInfoView.residentsSearchPanel.dataList.isEmpty())
    }
}
