package com.galbefen

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.carpark2.CarParkMarkers
import app.carpark2.model.MarkerInfo
import app.map2.MapTileUtils
import app.util2.UiHelper
import com.galbefen.map.MwyMapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The car parks on the home map after the layer sheet closes, and a car park's details from its marker. */
@RunWith(RobolectricTestRunner::class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
class CarParkTest : AppTest() {
    private lateinit var main: MainActivity

    private lateinit var controller: org.robolectric.android.controller.ActivityController<MainActivity>

    @Before
    fun start() {
        // The start's answers (config, shortcuts) come in before the first layout of the screen.
        controller = Robolectric.buildActivity(MainActivity::class.java).create()
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        main = controller.start().postCreate(null).resume().visible().get()
        ShadowLooper.idleMainLooper()
    }

    private fun waitFor(done: () -> Boolean) = waitFor(15000, 50, done)

    /** A finger's tap on [view], which lies whole inside its window. */
    private fun tap(view: View) {
        assertTrue("$view inside the window", inWindow(view))
        tapOnScreen(view)
    }

    private fun all(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { all(v.getChildAt(it)) } else emptyList()

    /** [view] shows whole inside the part of the window [list] takes. */
    private fun inList(list: View, view: View): Boolean {
        val (at, top) = IntArray(2).also { view.getLocationInWindow(it) } to IntArray(2).also { list.getLocationInWindow(it) }
        return inWindow(view) && at[1] >= top[1] && at[1] + view.height <= top[1] + list.height
    }

    /** The car parks of the last answer, on the home map's overlays. */
    private fun carParks(map: MwyMapView) = map.markers.flatMap { it.markers }.filterIsInstance<MarkerInfo>()

    /** A tap on the map at a car park's marker on screen: the car park on top there. */
    private fun tapCarPark(map: MwyMapView): MarkerInfo {
        waitFor { map.onScreenMarkers.any { it.second is MarkerInfo } }
        val (overlay, marker) = map.onScreenMarkers.first { it.second is MarkerInfo }
        val size = 512f * map.scale
        val x = map.width / 2f - (map.centerWorldX * map.scale).toFloat() + (marker.position.latitude * size).toFloat()
        val y = map.height / 2f - (map.centerWorldY * map.scale).toFloat() + (marker.position.longitude * size).toFloat() -
            overlay.image.height * overlay.anchor.second / 2
        val hit = map.markerAt(x, y)!!.second as MarkerInfo
        val t = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
        ShadowLooper.idleMainLooper(ViewConfiguration.getDoubleTapTimeout() + 50L, TimeUnit.MILLISECONDS)
        return hit
    }

    /**
     * With the car park layer on and motorcycles chosen, closing the home map's layer sheet
     * draws the car parks near the map's centre with their motorcycle vacancy; a car park's
     * marker opens its details, with the figures of getcarparkdetail3.
     */
    @Test
    fun layerSheetDrawsCarParksAndAMarkerOpensItsDetails() {
        UiHelper.setSharedPreferencesBoolean(main, R.id.map_layer_drive_car_park_switch.toString(), true)
        UiHelper.setSharedPreferencesString(main, "selectedCarParkType", "M")
        Main.selectedCarParkType = "M"
        Main.useCarParkWebView = false
        // The car park overlays live as long as the process: drop an earlier test's car parks.
        (CarParkMarkers.vacancyOverlays.orEmpty().values + CarParkMarkers.carParkOverlays.orEmpty().values).forEach { it.clearMarkers() }
        val layer = all(main.window.decorView).first {
            it.contentDescription == main.getString(R.string.general_layer) + main.getString(R.string.talkback_button)
        }
        tap(layer)
        assertTrue(main.mapLayerButtonDialog.isShowing)
        // The sheet's close (its top menu) tapped where it shows.
        ShadowLooper.idleMainLooper()
        tap(main.mapLayerButtonDialog.dialog.findViewById<View>(R.id.map_layer_button_dialog_top_menu)!!)
        assertTrue(!main.mapLayerButtonDialog.isShowing)

        val map = main.homeView.map.mapView
        waitFor { carParks(map).isNotEmpty() }
        val parks = carParks(map)
        assertTrue(parks.isNotEmpty())
        assertTrue(parks.map { it.vacancyType }.toString(), parks.all { it.vacancyType == "M" })

        val park = tapCarPark(map)
        waitFor { main.isCarParkDetailsViewInitialized() && main.carParkDetailsView.parkId == park.parkId }
        val page = main.carParkDetailsView
        assertEquals(park.parkId, page.parkId)
        assertEquals(park.carParkName, page.bottomBar.binding.zoom0Label.text.toString())
        waitFor { (page.mainLayout.dialog as LinearLayout).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, (page.mainLayout.dialog as LinearLayout).visibility)

        // The details' bookmark button bookmarks the car park (for the home strip).
        tap(page.bottomBar.binding.zoomLabelView as View)
        val saved = UiHelper.executeSql("SELECT * FROM e_bookmark_carpark WHERE parkid=?", arrayListOf(hashMapOf('s' to park.parkId)))
        assertEquals(1, saved.size)
        UiHelper.executeSql("DELETE FROM e_bookmark_carpark WHERE parkid=?", arrayListOf(hashMapOf('s' to park.parkId)))
    }

    /**
     * The car park tile of the bottom menu's other functions opens the nearby car park page, with
     * its result panel under its map; a car park's marker there opens its details.
     */
    @Test
    fun nearbyPageMarkerOpensItsDetails() {
        Main.useCarParkWebView = false
        openNearbyPage()

        val map = main.nearbyCarParkView.map.mapView
        waitFor { carParks(map).isNotEmpty() }
        val park = tapCarPark(map)
        waitFor { main.isCarParkDetailsViewInitialized() && main.carParkDetailsView.parkId == park.parkId }
        assertEquals(park.carParkName, main.carParkDetailsView.bottomBar.binding.zoom0Label.text.toString())
        assertTrue(main.carParkDetailsView.getCarparkView().isShown)
    }

    /** The nearby car park page's result list: the car parks of its map's answer, nearest first, each with its vacancy. */
    @Test
    fun nearbyPageListsTheCarParksWithTheirVacancy() {
        openNearbyPage()
        val list = main.nearbyCarParkView.resultPanel.findViewById<RecyclerView>(R.id.nearby_carpark_recycler_view)
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        val parks = carParks(main.nearbyCarParkView.map.mapView).distinctBy { it.parkId }.sortedBy { it.distance.toDouble() }
        assertEquals(parks.size, list.adapter!!.itemCount)
        ShadowLooper.idleMainLooper()
        // The first row dragged up in the list, as a user reads it, until its vacancy shows under its name.
        val row = list.getChildAt(0)
        dragTo(list, row.findViewById(R.id.nearby_carpark_space_no_label), tap = false)
        assertTrue(inList(list, row.findViewById(R.id.nearby_carpark_name_label)))
        assertEquals(parks[0].carParkName, row.findViewById<TextView>(R.id.nearby_carpark_name_label).text.toString())
        assertEquals(" " + parks[0].vacancy, row.findViewById<TextView>(R.id.nearby_carpark_space_no_label).text.toString())
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.nearby_carpark_space_view).visibility)
        // A row, tapped at its name, brings the page's map to its car park, close up.
        tap(row.findViewById(R.id.nearby_carpark_name_label))
        val map = main.nearbyCarParkView.map.mapView
        assertEquals(18, map.zoomLevel)
        // The map shows above the list; a drag of it on the screen to Wan Chai asks the car parks around it: the list leads with the one there.
        ShadowLooper.idleMainLooper()
        assertTrue(map.isShown && map.height > 0)
        val (x1, y1) = MapTileUtils.latLngToTile(22.2806 + MapTileUtils.latOffset, 114.1742 + MapTileUtils.lngOffset, 18)
        dragMiddle(map, (map.centerWorldX - x1 * 512).toFloat(), (map.centerWorldY - y1 * 512).toFloat(), main.window.decorView)
        waitFor { list.adapter!!.itemCount > 0 && main.nearbyCarParkView.nearbyCarParkController.carparkItems.first().parkId == "CP005" }
        ShadowLooper.idleMainLooper()
        assertTrue(inList(list, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.nearby_carpark_name_label)))
        assertEquals("Wan Chai Harbour Road Car Park", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.nearby_carpark_name_label).text.toString())
    }

    /**
     * A name typed in the nearby page's "Search carpark" field lists the car parks the server
     * finds by it (keywordsearch of type carpark), each with its address; a name no car park has, none.
     */
    @Test
    fun searchFieldListsTheCarParksTyped() {
        openNearbyPage()
        tap(main.nearbyCarParkView.resultPanel.findViewById(R.id.nearby_carpark_go_view))
        val panel = main.searchPanel!!
        assertTrue(panel.getPanelView().isShown)
        val served = stubs.server.StubServer.shared().served()
        val before = served.size
        panel.mainLayout.searchPanelField.setText("Jordan")
        val list = panel.mainLayout.searchPanelRecyclerView
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        assertTrue(served.drop(before).contains("EMAPI keywordsearch 200"))
        assertEquals(1, list.adapter!!.itemCount)
        ShadowLooper.idleMainLooper()
        val row = list.getChildAt(0)
        assertTrue(inWindow(row))
        assertEquals("Jordan Valley Multi-storey Car Park", row.findViewById<TextView>(R.id.search_result_item_keyword_label).text.toString())
        assertEquals("1 Jordan Road", row.findViewById<TextView>(R.id.search_result_item_keyword_remarks).text.toString())

        panel.mainLayout.searchPanelField.setText("Qwertyzz")
        val label = panel.mainLayout.searchPanelResultLabel
        waitFor { label.isShown && label.text == main.getString(R.string.general_no_result) }
        assertEquals(main.getString(R.string.general_no_result), label.text.toString())
        assertEquals(0, list.adapter!!.itemCount)
    }

    /** A car park picked in the car park page's search is centred and marked on the page's map, which closing the search shows. */
    @Test
    fun searchPickCentresAndMarksTheCarPark() {
        openNearbyPage()
        tap(main.nearbyCarParkView.resultPanel.findViewById(R.id.nearby_carpark_go_view))
        val panel = main.searchPanel!!
        panel.mainLayout.searchPanelField.setText("City Hall")
        val list = panel.mainLayout.searchPanelRecyclerView
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        ShadowLooper.idleMainLooper()
        assertEquals("City Hall Car Park", list.getChildAt(0).findViewById<TextView>(R.id.search_result_item_keyword_label).text.toString())
        tap(list.getChildAt(0))
        // The list back in its place on the page (laid out at the page's top above), under the close button.
        list.requestLayout()
        ShadowLooper.idleMainLooper()
        tap(panel.mainLayout.searchPanelCloseView)
        ShadowLooper.idleMainLooper()
        assertEquals("nearbyCarParkView", main.currentViewName)
        val map = main.nearbyCarParkView.map.mapView
        assertTrue(map.isShown)
        val (lat, lng) = MapTileUtils.tileToLatLng(map.centerWorldX / 512, map.centerWorldY / 512, map.zoomLevel)
        assertEquals(22.2819, lat - MapTileUtils.latOffset, 1e-4)
        assertEquals(114.1616, lng - MapTileUtils.lngOffset, 1e-4)
        val pin = map.markers.single { it.type == "searchPoint" }.markers.single()
        assertEquals(22.2819 to 114.1616, pin.latitude to pin.longitude)

        // The search opened again lists the car park picked there as its history.
        tap(main.nearbyCarParkView.resultPanel.findViewById(R.id.nearby_carpark_go_view))
        ShadowLooper.idleMainLooper()
        assertTrue(inWindow(list.getChildAt(0)))
        assertEquals(listOf("City Hall Car Park"), (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.search_result_item_keyword_label).text.toString() })
    }

    /**
     * A row's details button in the nearby page's list, tapped on the screen, opens that car park's
     * details, named after it, without an EV charger row for one without chargers; their bookmark
     * button keeps its name and address (for the home strip); the back key shows the list again.
     */
    @Test
    fun nearbyListRowOpensItsDetailsAndBookmark() {
        openNearbyPage()
        val list = main.nearbyCarParkView.resultPanel.findViewById<RecyclerView>(R.id.nearby_carpark_recycler_view)
        waitFor { (list.adapter?.itemCount ?: 0) > 1 }
        val park = carParks(main.nearbyCarParkView.map.mapView).distinctBy { it.parkId }.sortedBy { it.distance.toDouble() }[1]
        assertEquals("CP002", park.parkId)
        // The row dragged into view, as a user scrolls the list; its button tapped.
        dragInto(list) { list.findViewHolderForAdapterPosition(1)?.itemView?.findViewById(R.id.nearby_carpark_go_img_view) }
        val page = main.carParkDetailsView
        assertTrue(page.getCarparkView().isShown)
        assertEquals(park.parkId, page.parkId)
        assertEquals(park.carParkName, page.bottomBar.binding.zoom0Label.text.toString())
        waitFor { (page.mainLayout.dialog as LinearLayout).visibility == View.VISIBLE }
        assertTrue(!page.getCarparkView().findViewById<View>(R.id.carpark_details_charger_vacancy_label).isShown)
        // The word Refresh, tapped on the screen, asks the car park's vacancy again.
        val served = stubs.server.StubServer.shared().served()
        fun asked() = served.count { it.startsWith("EMAPI getcarparkdetail3") }
        val before = asked()
        tap(all(page.getCarparkView()).first { it is TextView && it.text.toString() == main.getString(R.string.general_refresh) })
        waitFor { asked() > before }
        assertEquals(before + 1, asked())

        tap(page.bottomBar.binding.zoomLabelView as View)
        val saved = UiHelper.executeSql("SELECT * FROM e_bookmark_carpark WHERE parkid=?", arrayListOf(hashMapOf('s' to park.parkId)))
        assertEquals(1, saved.size)
        assertEquals(park.carParkName, UiHelper.getResultField(0, "name", saved))
        assertEquals(park.address, UiHelper.getResultField(0, "address", saved))
        assertEquals("", UiHelper.getResultField(0, "eparkid", saved))
        UiHelper.executeSql("DELETE FROM e_bookmark_carpark WHERE parkid=?", arrayListOf(hashMapOf('s' to park.parkId)))
        // The back key: the nearby page's list shows again.
        backKey(main)
        assertTrue(list.isShown && list.height > 0)
    }

    /** The nearby page opened again after going back home keeps its map: the one on screen has its expand handle and car parks. */
    @Test
    fun nearbyPageOpenedAgainKeepsItsMapWithItsHandle() {
        openNearbyPage()
        val map = main.nearbyCarParkView.map
        waitFor { carParks(map.mapView).isNotEmpty() }
        main.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals("homeView", main.currentViewName)
        openNearbyPage()
        assertTrue(map.mapView.isShown)
        assertTrue(map.expandView.root!!.isShown)
        assertTrue(carParks(map.mapView).isNotEmpty())
    }

    /** The car park tile of the bottom menu's other functions, as the user opens the nearby car park page. */
    private fun openNearbyPage() {
        tap(main.currentView!!.findViewById(R.id.bottomMenu2))
        val apps = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<ViewGroup>(R.id.other_function_tdapp_grid)
        tap((0 until apps.childCount).map { apps.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.short_cut_label).text == main.getString(R.string.shortcut_CARPARK) }
            .findViewById(R.id.short_cut_btn))
        // The tile comes back to this screen (single top) with its mode, as the system delivers it.
        controller.newIntent(org.robolectric.Shadows.shadowOf(main).nextStartedActivity)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("nearbyCarParkView", main.currentViewName)
        assertTrue(main.nearbyCarParkView.resultPanel.isShown)
    }
}
