package com.galbefen

import android.view.View
import app.cache.callbacks.RoadworkCache
import app.home.ClickHandler
import app.map.overlays.MapLayerController
import app.speedmap.SpeedMapPanels
import app.util2.UiHelper
import com.google.firebase.FirebaseApp
import facility.FacilityLayers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer

/** The home map's layer dialog; the walking layers switched on are drawn once it closes. */
@RunWith(RobolectricTestRunner::class)
class MapLayerTest : AppTest() {
    private fun <T : View> find(root: View, match: (View) -> Boolean): T? {
        if (match(root)) @Suppress("UNCHECKED_CAST") return root as T
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) find<T>(root.getChildAt(i), match)?.let { return it }
        return null
    }

    @Test
    fun washroomLayerIsFetchedAndDrawn() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val home = main.homeView
        tapLayerButton(main)
        val layers = main.mapLayerButtonDialog
        assertTrue(layers.isShowing)
        // The Walk tab shows the walking layers; the washroom switch is turned on there.
        val sheet = layers.dialog.window!!.decorView
        tapOnScreen(find<android.widget.TextView>(sheet) { it is android.widget.TextView && it.text == main.getString(R.string.walk) }!!)
        assertEquals(main.getString(R.string.map_layer_walk_hotspot_washroom), find<android.widget.TextView>(sheet) { it.id == R.id.map_layer_walk_washroom_label }!!.text.toString())
        tapSwitch(main, R.id.map_layer_walk_washroom_switch)
        assertTrue(UiHelper.getSharedPreferencesBoolean(main, R.id.map_layer_walk_washroom_switch.toString(), false))
        closeSheet(main)
        waitFor { MapLayerController.isToiletDownloaded }

        val mapView = home.map.mapView
        val toilets = FacilityLayers.toilets
        assertTrue(mapView.markers.any { it === toilets })
        assertEquals(true, mapView.markerTypeEnabled[toilets.type])
        assertEquals(3, toilets.markers.size)
        // Only the kinds switched on are asked for.
        assertTrue(FacilityLayers.malls.markers.isEmpty())
        assertFalse(MapLayerController.isMallDownloaded)
    }

    /** The Drive tab of the home map's layer dialog puts the driving layers' switches in the sheet. */
    @Test
    fun driveTabShowsTheDrivingLayers() {
        val main = openLayerSheet()
        val sheet = main.mapLayerButtonDialog.dialog.window!!.decorView
        assertTrue(find<View>(sheet) { it.id == R.id.map_layer_drive_car_park_switch } == null)
        val drive = find<android.widget.TextView>(sheet) { it is android.widget.TextView && it.text == main.getString(R.string.drive) }!!
        tapOnScreen(drive)
        // The Drive tab is the one marked (white on the picked colour).
        assertEquals(android.graphics.Color.WHITE, drive.currentTextColor)
        assertTrue(find<View>(sheet) { it.id == R.id.map_layer_drive_car_park_switch }!!.isShown)
        assertEquals(main.getString(R.string.map_layer_drive_carpark), find<android.widget.TextView>(sheet) { it.id == R.id.map_layer_drive_car_park_label }!!.text.toString())
        assertTrue(find<View>(sheet) { it.id == R.id.map_layer_drive_charging_station_switch }!!.isShown)
        // The mode is kept for the next opening.
        assertEquals(R.string.drive.toString(), UiHelper.getSharedPreferencesStr2(main, "last_map_layer_mode", ""))
    }

    /** The cameras and speed panels switched on in the layer dialog: each marker is on the home map once, though the map's poll loads the layers again at once. */
    @Test
    fun camerasAndSpeedPanelsAreDrawnOnce() {
        val main = openLayerSheet()
        val sheet = main.mapLayerButtonDialog.dialog.window!!.decorView
        tapSwitch(main, R.id.map_layer_live_traffic_info_snapshot_switch)
        tapSwitch(main, R.id.map_layer_live_traffic_info_speed_panel_switch)
        closeSheet(main)
        val map = main.homeView.map.mapView
        fun ids(type: String) = map.markers.filter { it.type == type }.flatMap { it.markers }.map { it.id }
        val panels = SpeedMapPanels.getSpeedPanels(main).type
        waitFor { ids("getcctv").isNotEmpty() && ids(panels).isNotEmpty() }
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        for (type in listOf("getcctv", panels)) {
            assertTrue(ids(type).isNotEmpty())
            assertEquals(ids(type).toSet().size, ids(type).size)
        }
    }

    /**
     * The roadworks switch of the layer dialog's live traffic tab, turned on: once the dialog closes
     * the home map shows the roadworks markers of getroadworks3, and they stay shown when the map's
     * poll asks again at once and gets the same answer.
     */
    @Test
    fun roadworksSwitchShowsTheRoadworksOnTheHomeMap() {
        RoadworkCache.lastResult = ""
        val served = StubServer.shared().served()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        tapLayerButton(main)
        val sheet = main.mapLayerButtonDialog.dialog.window!!.decorView
        assertEquals(main.getString(R.string.live_traffic_roadwork), find<android.widget.TextView>(sheet) { it.id == R.id.map_layer_live_traffic_info_roadwork_label }!!.text.toString())
        tapSwitch(main, R.id.map_layer_live_traffic_info_roadwork_switch)
        val asked = served.count { it.contains("getroadworks3") }
        closeSheet(main)
        // The layers' load and the poll it starts ask twice; the second answer is the same as the first.
        waitFor { served.count { it.contains("getroadworks3") } >= asked + 2 }
        repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        val map = main.homeView.map
        val shown = listOf(RoadworkCache.getRoadworkMarkers(), RoadworkCache.getRoadworkBlueMarkers())
            .filter { o -> map.mapView.markers.any { it === o } && map.mapView.markerTypeEnabled[o.type] == true }
        val count = shown.sumOf { it.markers.size }
        assertTrue(count > 0)
        // A changed answer (the last one forgotten) when the sheet closes again rebuilds both layers: no marker twice.
        RoadworkCache.lastResult = ""
        tapLayerButton(main)
        closeSheet(main)
        waitFor { RoadworkCache.lastResult != "" }
        repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        assertEquals(count, shown.sumOf { it.markers.size })
        // Switched off again: once the sheet closes no roadworks marker is shown.
        tapLayerButton(main)
        tapSwitch(main, R.id.map_layer_live_traffic_info_roadwork_switch)
        closeSheet(main)
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
        assertTrue(map.mapView.markers.none { it.type.startsWith("Roadworks") && map.mapView.markerTypeEnabled[it.type] == true && it.markers.isNotEmpty() })
    }
    /** The bus switch of the Ride tab on, the minibus switch off: once the sheet closes the home map shows the bus stops near its centre (getNearbyStop2) and no minibus stops. */
    @Test
    fun busSwitchShowsTheNearbyBusStops() {
        val main = rideSwitchOn(R.id.map_layer_ride_bus_switch)
        val sheet = main.mapLayerButtonDialog.dialog.window!!.decorView
        assertTrue(UiHelper.getSharedPreferencesBoolean(main, "PT-Bus", false))
        assertEquals(main.getString(R.string.transport_type_1), find<android.widget.TextView>(sheet) { it.id == R.id.map_layer_ride_bus_label }!!.text.toString())
        if (find<android.widget.Switch>(sheet) { it.id == R.id.map_layer_ride_gmb_switch }!!.isChecked) tapSwitch(main, R.id.map_layer_ride_gmb_switch)
        closeSheet(main)
        fun stops() = shown(main, "bus")
        waitFor { stops().isNotEmpty() }
        // The stub's bus stops within NEARBY_ROUTE_DIST (500 m) of the map's centre.
        assertEquals(setOf("1002", "1003", "1004"), stops().map { it.id }.toSet())
        // The minibus switch is off: none of the minibus stops among them (1003, 1004) is shown.
        assertTrue(shown(main, "gmb").isEmpty())
    }

    /** The MTR switch of the Ride tab on: once the sheet closes the home map shows the station near its centre (getNearbyStop2's MTR stop). */
    @Test
    fun mtrSwitchShowsTheNearbyStation() {
        val main = rideSwitchOn(R.id.map_layer_ride_mtr_switch)
        closeSheet(main)
        fun stations() = shown(main, "mtr")
        waitFor { stations().isNotEmpty() }
        assertEquals(setOf("3003"), stations().map { it.id }.toSet())
    }

    /** On a first start the Ride tab's switches show on, and the home map shows the stops near its centre once the sheet closes, no switch turned. */
    @Test
    fun firstStartShowsTheNearbyStops() {
        val main = openLayerSheet()
        val sheet = main.mapLayerButtonDialog.dialog.window!!.decorView
        tapOnScreen(find<android.widget.TextView>(sheet) { it is android.widget.TextView && it.text == main.getString(R.string.ride) }!!)
        assertTrue(find<android.widget.Switch>(sheet) { it.id == R.id.map_layer_ride_bus_switch }!!.let { it.isChecked && it.isShown })
        closeSheet(main)
        waitFor { shown(main, "bus").isNotEmpty() }
        assertEquals(setOf("1002", "1003", "1004"), shown(main, "bus").map { it.id }.toSet())
    }

    /** The layer sheet open on its Ride tab, with the switch [id] turned on. */
    private fun rideSwitchOn(id: Int): MainActivity {
        val main = openLayerSheet()
        val sheet = main.mapLayerButtonDialog.dialog.window!!.decorView
        tapOnScreen(find<android.widget.TextView>(sheet) { it is android.widget.TextView && it.text == main.getString(R.string.ride) }!!)
        tapSwitch(main, id)
        if (!find<android.widget.Switch>(sheet) { it.id == id }!!.isChecked) tapSwitch(main, id)
        return main
    }

    /** The markers of layer [type] shown on the home map. */
    private fun shown(main: MainActivity, type: String) = main.homeView.map.mapView.let { map ->
        map.markers.filter { it.type == type && map.markerTypeEnabled[it.type] == true }.flatMap { it.markers } }

    /** The home screen started and its map's layer button tapped. */
    private fun openLayerSheet(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        tapLayerButton(main)
        return main
    }

    /** The home map's layer button (the icon inside the button described as the layer button), tapped on the screen. */
    private fun tapLayerButton(main: MainActivity) = tapOnScreen(find<android.view.ViewGroup>(main.window.decorView) {
        it.contentDescription == main.getString(R.string.general_layer) + main.getString(R.string.talkback_button)
    }!!.getChildAt(1))

    /** The layer sheet's switch [id], tapped where it shows once the sheet's content is dragged to it. */
    private fun tapSwitch(main: MainActivity, id: Int) = main.mapLayerButtonDialog.dialog.let {
        dragTo(it.findViewById(R.id.map_layer_button_dialog_content_view)!!, it.findViewById(id)!!)
    }

    /** The layer sheet's close, tapped on the screen. */
    private fun closeSheet(main: MainActivity) = tapOnScreen(main.mapLayerButtonDialog.dialog.findViewById(R.id.map_layer_button_dialog_top_menu)!!)
}
