package com.galbefen

import app.util2.UiHelper
import com.google.firebase.FirebaseApp
import com.syvedor.crosseasylibrary.AdvertiserService
import com.syvedor.crosseasylibrary.BleAdvertiseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.util.concurrent.TimeUnit

/** The eATS shortcut opens the crossing assistant, which starts its Bluetooth LE service. */
@RunWith(RobolectricTestRunner::class)
class CrossEasyTest : AppTest() {
    /** The home screen with the eATS tile (kept in the shortcut table) once the server's shortcuts are in; a tap on the tile opens the crossing page there. */
    private fun tapEatsTile(): org.robolectric.android.controller.ActivityController<MainActivity> {
        UiHelper.executeSql("DELETE FROM shortcut", null)
        UiHelper.executeSql("INSERT INTO shortcut (type, param, seq) VALUES (?, '', 0)", arrayListOf(hashMapOf('s' to "eATS")))
        val saved = java.io.File(app.getDir("databases", 0), "dynamicShortcut.txt").apply { delete() }
        val home = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = home.get()
        waitFor { saved.exists() }
        val label = main.getString(UiHelper.getShortcutMap<Int>(main)["eATS"]!!['L']!!)
        tapTile(home, main.shortcutEditor().mainLayout.pager, label)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        return home
    }

    @Test
    fun eatsShortcutStartsTheCrossingAssistant() {
        val main = tapEatsTile().get()

        val fragment = main.supportFragmentManager.findFragmentById(R.id.scanner_fragment_container)
        assertTrue(fragment is BleAdvertiseFragment)
        assertTrue(fragment!!.requireView().isShown)
        // The voice switch stays in its frame, hidden until the service asks for it.
        assertTrue(!fragment.requireView().findViewById<android.view.View>(R.id.voiceEnableSwitch).isShown)
        val service = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
        assertEquals(AdvertiserService::class.java.name, service.component!!.className)
    }

    /** With Bluetooth on and its permissions granted, the scan button starts the crossing signal, which the page shows as ON, and a second tap stops it. */
    @Test
    fun scanButtonTurnsTheSignalOn() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_ADVERTISE, android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
        val bluetooth = app.getSystemService(android.bluetooth.BluetoothManager::class.java).adapter
        shadowOf(bluetooth).setEnabled(true)
        // The service's sounds play through Robolectric's media player, which is told how long they last.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider { org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0) }
        val page = tapEatsTile()
        // The system starts the service that the page asks for.
        val service = Robolectric.buildService(AdvertiserService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        val scan = page.get().findViewById<android.widget.Button>(R.id.scan)
        assertEquals("OFF", scan.text.toString())
        tapOnScreen(scan)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        // The service scans and advertises (state 0) and reports it; the button shows ON.
        assertEquals(0, AdvertiserService.autoWorkState.toInt())
        assertEquals(page.get().getString(R.string.ON_btn_desc), scan.contentDescription)
        // A second tap stops the signal, and the button shows OFF again.
        tapOnScreen(scan)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(10, AdvertiserService.autoWorkState.toInt())
        assertEquals("OFF", scan.text.toString())
        service.destroy()
    }

    /** Asked for its Bluetooth permissions, the page stays open once the user grants them. */
    @Test
    fun grantedPermissionsKeepThePageOpen() {
        shadowOf(app.getSystemService(android.bluetooth.BluetoothManager::class.java).adapter).setEnabled(true)
        val main = tapEatsTile().get()
        val asked = shadowOf(main).lastRequestedPermission
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        assertTrue(!main.isFinishing)
    }

    /** With Bluetooth off the page asks to turn it on; the scan button then starts nothing and stays OFF; the ask refused, the page tells so and closes. */
    @Test
    fun bluetoothOffAsksToTurnItOn() {
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_ADVERTISE, android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(app.getSystemService(android.bluetooth.BluetoothManager::class.java).adapter).setEnabled(false)
        val main = tapEatsTile().get()
        val ask = shadowOf(main).nextStartedActivityForResult
        assertEquals(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.intent.action)
        val services = shadowOf(app).allStartedServices.size
        val scan = main.findViewById<android.widget.Button>(R.id.scan)
        tapOnScreen(scan)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("OFF", scan.text.toString())
        assertEquals(services, shadowOf(app).allStartedServices.size)
        shadowOf(main).receiveResult(ask.intent, android.app.Activity.RESULT_CANCELED, null)
        assertEquals(main.getString(R.string.bt_not_enabled_error), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertTrue(main.isFinishing)
    }
}
