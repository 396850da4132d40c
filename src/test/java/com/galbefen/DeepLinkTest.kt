package com.galbefen

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.galbefen.firebase.MyFirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.util2.UiHelper
import com.galbefen.activity.SplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * What MainActivity is handed opens its page with the values it carries: the splash's
 * deep links (behind the label check, as StartTest starts them), a home shortcut, a
 * notification's news item.
 */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest : AppTest() {
    /**
     * The user's language. The app's default, "XX" until one is chosen, names no column
     * of the transport database, whose route list then throws (SearchFieldView.loadRoutes).
     */
    @get:org.junit.Rule val english = InEnglish()

    private fun idle(seconds: Long = 1) = ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS)

    /** The link opened as the system opens it: the splash, then the main screen it starts. */
    private fun open(link: String): MainActivity {
        UiHelper.setSharedPreferencesBoolean(app, "onInstall", false)
        val view = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // The activity the system finds for the link, from another app or the browser.
        assertEquals(SplashScreenActivity::class.java.name, app.packageManager.resolveActivity(Intent(view).addCategory(Intent.CATEGORY_BROWSABLE), 0)?.activityInfo?.name)
        return Robolectric.buildActivity(MainActivity::class.java, splashNext(view)).setup().get().also { idle() }
    }

    private val site = "https://deeplink.transit-app.example"

    @Test
    fun deepLinksOpenTheirPages() {
        // A news item's shared link (type i, as the share gives it): its detail page, on that item.
        var main = open("$site/index.php?action=openOblaLioDetail&type=i&id=1")
        assertEquals("oblaLioDetailView", main.currentViewName)
        assertEquals("1", main.oblaLioView.newsId)
        assertEquals("incident", main.oblaLioView.newsType)
        val detail = main.oblaLioView.webView
        waitFor { shadowOf(detail).lastLoadDataWithBaseURL != null }
        assertTrue(shadowOf(detail).lastLoadDataWithBaseURL.data.contains("Bus stop relocated at Nathan Road"))

        // A route search to a place: the route search page, the place its destination.
        main = open("$site/index.php?action=p2pPt&dlocname=Central&dlat=22.2819&dlon=114.1582")
        assertEquals("routeSearchView", main.currentViewName)
        assertEquals("Central", main.destName)
        assertEquals(22.2819, main.destLat, 1e-9)
        assertTrue(main.routeSearchView.mainLayout.expandViewLinearView.isShown)

        // A control point: the cross-boundary web app on it.
        main = open("$site/index.php?action=ControlPoint&id=3&mode=B")
        assertEquals("XBIWebView", main.currentViewName)
        assertEquals(3, main.xbiWebView.cpId)
        // One whose id is no number: the same page, on no control point, as a link without an id.
        main = open("$site/index.php?action=ControlPoint&id=lok-ma-chau")
        assertEquals("XBIWebView", main.currentViewName)
        assertEquals(-1, main.xbiWebView.cpId)

        // An app link names a shortcut's page: the place categories.
        main = open("$site/applink?action=CATEGORY")
        assertEquals("POICategoryView", main.currentViewName)

        // A stop's QR code, on the app's deep link server (Main.deepLinkServerUrl's first value): the
        // transport page's residents' services list, which looks the stop code up (TransportTest).
        main = open("https://deeplink.transit.example/index.php?qrscan=1&stopcode=RS01")
        assertEquals("nearbyTransportView", main.currentViewName)
        assertEquals(7, main.transportInfoView.currentMenu)

        // A way-finder sign: the way finder, once the sign's answer is in, with the signs' start points (the sign's station among them).
        main = open("$site/index.php?action=wayfinder&sign=TST")
        waitFor { main.currentViewName == "WayFinderView" && main.wayfinderPoints.isNotEmpty() }
        assertEquals("WayFinderView", main.currentViewName)
        assertTrue("3003" in main.wayfinderPoints.keys)

        // The meter app's map link: the on-street parking page.
        main = open("hkemobility://screenpage=map&latitude=22.3&longitude=114.17&zoom=16")
        assertEquals("OnStreetParkingView", main.currentViewName)
    }

    @Test
    fun linkOnAFirstInstallOpensItsPageAfterTheNotice() {
        // The splash hands the link to the install notice; its start button opens home, then the link's page.
        UiHelper.setSharedPreferencesBoolean(app, "onInstall", true)
        val notice = splashNext(Intent(Intent.ACTION_VIEW, Uri.parse("$site/applink?action=CATEGORY")))
        val start = Robolectric.buildActivity(com.galbefen.activity.StartActivity::class.java, notice).setup().get()
        tapOnScreen(start.findViewById(R.id.start_button))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(start).nextStartedActivity).setup().get().also { idle() }
        assertEquals("POICategoryView", main.currentViewName)
        // Back: the start-up mode page the install opens over home.
        main.onBackPressed()
        assertEquals("StartUpModeSettingView", main.currentViewName)
    }

    @Test
    fun controlPointLinkOpensItsPageBehindTheTips() {
        // A later start that shows the tips: their skip opens home, then the control point's page.
        UiHelper.setSharedPreferencesBoolean(app, "onInstall", false)
        UiHelper.setSharedPreferencesString(app, "tipNotShowAgain_" + Main.tipsKey, null)
        val tips = Robolectric.buildActivity(com.galbefen.activity.TipsPagerActivity::class.java, splashNext(Intent(Intent.ACTION_VIEW, Uri.parse("$site/index.php?action=ControlPoint&id=2")))).setup().get()
        tapOnScreen(tips.findViewById(R.id.tips_skip_btn))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(tips).nextStartedActivity).setup().get().also { idle() }
        assertEquals("XBIWebView", main.currentViewName)
        assertEquals(2, main.xbiWebView.cpId)
    }

    @Test
    fun taxiLinkOpensTheTaxiPageOnItsRegion() {
        // A route link of the taxi category: the taxi stands page, on the region it names (szb, the
        // last of the four region tabs after "all"), listing the stands of its first district, which
        // come from the offline transport database.
        startWithTransportDatabase()
        val main = open("$site/index.php?action=route-info-pt&category=taxi&subcategory=szb")
        val page = main.taxiView.mainLayout.expandViewLinearView
        assertTrue(main.currentView === page && page.isShown)
        assertEquals(4, main.taxiView.menuScroll.selectedIndex)
        assertEquals("Shenzhen Bay", texts(main.taxiView.menuContainer)[4])
        val list = main.findViewById<RecyclerView>(R.id.taxi_content_view_list)
        waitFor { list.childCount > 0 }
        assertEquals("Shenzhen Bay Port Taxi Station", texts(list.getChildAt(0)).last())
        assertEquals(listOf("Shenzhen Bay Port Taxi Station", "Shenzhen Bay Port Taxi Station"), main.taxiView.taxiList.map { it.name })
    }

    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else if (v is TextView && v.visibility == View.VISIBLE) listOf(v.text.toString()) else emptyList()

    @Test
    fun walkabilityLinkOpensTheWalkingRouteSearch() {
        // The link's walking route (its two ends' ids) in the walking mode of the route search.
        val main = open("$site/index.php?action=walkability&oid=W12&did=W34&type=WALKING")
        assertEquals("routeSearchView", main.currentViewName)
        assertTrue(main.routeSearchView.mainLayout.expandViewLinearView.isShown)
        assertEquals("WALKING", main.routeSearchView.currentMenu)
        assertEquals("W12" to "W34", Main.selectedRouteNumber to Main.selectedRouteBound)
    }

    /** Runs the main looper until done (a server's answer has come) or 15 s have passed. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
    }

    @Test
    fun routeSearchLinkWithoutItsPointLeavesHome() {
        // dlat missing: the code takes no destination and opens no route search.
        val main = open("$site/index.php?action=p2pPt&dlocname=Central&dlon=114.1582")
        assertEquals("homeView", main.currentViewName)
        assertEquals("", main.destName)
    }

    @Test
    fun notificationOpensItsNewsItem() {
        // The push as the system delivers it to the app's messaging service; the notification it posts is tapped.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1"); putString("gcm.n.body", "Bus stop moved"); putString("google.message_id", "m-17"); putString("doc", "2")
        }))
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val tap = shadowOf(shown.contentIntent).savedIntent
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        idle()
        assertEquals("oblaLioDetailView", main.currentViewName)
        assertEquals("2", main.oblaLioView.newsId)
    }

    @Test
    fun serverShortcutTappedOpensTheFunctionItNames() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = home.get()
        // The server's shortcuts (getDynamicAppShortcut): a function the built-in tiles lack.
        waitFor { (0 until main.dynamicShortcuts.length()).any { main.dynamicShortcuts.getJSONObject(it).getString("id") == "RoadHarbourCrossings" } }
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu2))
        val grid = ShadowDialog.getLatestDialog().findViewById<androidx.gridlayout.widget.GridLayout>(R.id.other_function_all_grid)
        val tile = (0 until grid.childCount).map { grid.getChildAt(it) }
            .single { it.findViewById<android.widget.TextView>(R.id.short_cut_label).text == "Harbour crossings" }
        tapOnScreen(tile.findViewById(R.id.short_cut_btn))
        val shortcut = shadowOf(main).nextStartedActivity
        home.newIntent(shortcut)
        idle()
        // The road harbour crossings' toll page (DrivingPlacesTest loads it).
        assertTrue(main.currentView === (main.roadTunnelView!!.secondary as app.ui4.NewWebView).webLayout.newWebView)
    }

    @Test
    fun shortcutTappedOpensItsPage() {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val main = home.get()
        // The server's titles for the tiles are in (getCustomAppFuncIcon) before the menu opens.
        waitFor(15000, 50) { main.customShortcutConfig.has("imgBaseUrl") }
        // Other functions, then the car park tile.
        tapOnScreen(main.currentView!!.findViewById(R.id.bottomMenu2))
        val dialog = ShadowDialog.getLatestDialog()
        val grid = dialog.findViewById<androidx.gridlayout.widget.GridLayout>(R.id.other_function_tdapp_grid)
        // The tile's label: the server's title for it (getCustomAppFuncIcon), else the app's own.
        val label = main.customShortcutConfig.optJSONObject("CARPARK")?.optString("titleEn")?.takeIf { it.isNotEmpty() }
            ?: main.getString(R.string.shortcut_CARPARK)
        val tile = (0 until grid.childCount).map { grid.getChildAt(it) }
            .single { it.findViewById<android.widget.TextView>(R.id.short_cut_label).text == label }
        tapOnScreen(tile.findViewById(R.id.short_cut_btn))
        assertTrue(!dialog.isShowing)
        // The shortcut comes back to this screen (single top) with its mode.
        val shortcut = shadowOf(main).nextStartedActivity
        assertEquals("CARPARK", shortcut.getStringExtra("deeplink_mode"))
        home.newIntent(shortcut)
        idle()
        assertEquals("nearbyCarParkView", main.currentViewName)
    }
}
