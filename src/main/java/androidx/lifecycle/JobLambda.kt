// The player view role (kind 15) reads the video player library's internal view, player and resumer
// (the private initializer, player, resumer state and the player's handler and web view by reflection:
// the compiler cannot reach another module's private member).
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package androidx.lifecycle

import android.app.ActivityManager
import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.fingerprint.FingerprintManager
import android.hardware.input.InputManager
import android.media.MediaCodecList
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.beacon.BeaconScanner
import app.bottommenu.DispatchHolder
import app.bridge2.DispatchAdapter
import app.carpark3.NearbyCarParkView
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.view.webview.CarParkWebController
import com.galbefen.view.webview.WebViewController
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.LegacyYouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.PlaybackResumer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import device.CodecInfo
import device.FingerprintStatus
import device.InputDeviceInfo
import device.scan.SensorInfo
import app.ui3.GeneralRecyclerDialog
import app.dispatch.Dispatcher
import app.ui4.ExpandViewController
import fingerprint.FingerprintChecker
import handler.RequestHandler
import holder.RefHolder
import httpclient.AsyncHttpClient
import http.HttpRequestInfo as HttpRequest
import http.HttpResponse
import identifiers.AndroidIdProvider
import identifiers.GsfIdProvider
import identity.CompositeId
import app.listener.XbiWebViewHandler
import app.valdazo.LiveTrafficPanelController
import app.map2.MapOverlayController
import app.map.marker.BitmapOverlay
import app.map.marker.Overlay
import app.map.marker.TextMarker
import androidx.appcompat.view.menu.MenuItemImpl as MenuEntry
import app.map.overlays.MapDataCallback
import app.map.overlays.TrafficSnapshotUpdater
import app.pti2.PtiMarkers
import request.RequestCall
import trafficsign.TrafficSignMarkers
import source.SourceValue
import source.ValueSource
import app.speedmap.SpeedMapPanels
import sqliteframework.FrameworkHelper
import sqliteframework.OpenHelper
import storage.LazySource
import app.util3.ResultHolder
import task.BodySource
import task.TaskCallbacks
import app.toll.TunnelTollStore
import app.util2.Helpers
import app.util2.UiHelper
import video.VideoLoader
import app.youtube.player.VideoCommandRunnable

import java.io.File

import kotlin.jvm.internal.Lambda

/**
 * Runs one of many small jobs chosen by kind, each reading its input from target. A target of the
 * wrong type for the case throws ClassCastException.
 */
class JobLambda(
    @JvmField val kind: Int
    ,@JvmField val target: Any?) : Lambda<Any?>(0), () -> Any?{
    /**
     * Kinds 0 to 28 each have their own branch. The else branch treats target as TaskCallbacks, so
     * kind 29, any higher kind and any negative kind all land there.
     */
    override fun invoke(): Any? = when(kind){
        0 -> (target as ViewModelStoreOwner).savedStateHandlesVM
        // Kind 1 yields null in two cases: when the adapter is null, and when reading the adapter
        // or scanner throws an Exception.
        1 -> try { (target as BeaconScanner).bluetoothAdapter?.bluetoothLeScanner } catch (ignored: Exception) { null }
        2 -> {
            (target as CarParkWebController).onSwitchChanged(0)
            // Kinds 2 to 4 call onSwitchChanged(0) only for its effect and return Unit, whatever
            // that call returns.
            Unit
        }
        3 -> {
            (target as WebViewController).onSwitchChanged(0)
            Unit
        }
        4 -> {
            (target as XbiWebViewHandler).onSwitchChanged(0)
            Unit
        }
        // The holder's producer (ServiceProvider kind 7) makes the fingerprinter; a throw becomes a failure.
        5 -> (target as ResultHolder).let { holder ->
            kotlin.runCatching { (holder.producer as () -> Any?).invoke() }
        }
        // Kind 6 throws NullPointerException through !! when the resolver or the stored value is
        // null. Kind 7 returns null in those cases instead.
        6 -> (target as AndroidIdProvider)
            .contentResolver!!.let {
                Settings.Secure.getString(it, "android_id")!!
            }
        7 -> (target as GsfIdProvider).run {
            val uri = Uri.parse("content://com.google.android.gsf.gservices")
            val selectionArgs = arrayOf("android_id")
            val projection = null
            val selection: String? = null
            // The query has no projection or selection, and its single selection argument is
            // "android_id". A thrown query, or a null cursor caught by !!, ends the run block with
            // null.
            val cursor = try { this.contentResolver!!.query(uri, projection, selection, selectionArgs, null)!! } catch (ignored: Exception) { return@run null }
            try {
                cursor.use {
                    // There must be a first row with at least two columns; otherwise check throws
                    // IllegalStateException, which is caught and becomes null.
                    check(cursor.moveToFirst() && cursor.columnCount >= 2)
                    // Column 1 is parsed as a decimal Long and returned as hex, e.g. "255" gives
                    // "ff" and "-1" gives "ffffffffffffffff". Text that is not a number throws
                    // NumberFormatException and yields null. Either way, use closes the cursor.
                    java.lang.Long.toHexString(cursor.getString(1).toLong())
                }
            } catch (ignored: Exception) {
                null
            }
        }
        // Infix shl and or have the same precedence and apply left to right, so the result is
        // ((high shl 32 or middle) shl 32) or low. For example, high 1, middle 2 and low 3 give
        // 2^64 + 2·2^32 + 3.
        8 -> (target as CompositeId).run {
            (this.high.toBigInteger() shl 32) or
                    (this.middle.toBigInteger()) shl 32 or
                    this.low.toBigInteger()
        }
        // Each codec becomes a CodecInfo with its name and its supported type strings. A null
        // service or a null field throws NullPointerException through !!.
        9 -> ((target as Dispatcher).service as MediaCodecList?)!!.codecInfos!!.map { info ->
            val name = info!!.name!!
            val supportedTypes = info.supportedTypes!!
            CodecInfo(name, supportedTypes.map { type -> type.toString() })
        }
        10 -> {
            val checker = ((target as DispatchAdapter).service as FingerprintChecker?)!!
            // Returns null when the device lacks the fingerprint feature, so no FingerprintManager
            // is requested in that case.
            fun fingerprintManager(context: Context): FingerprintManager? =
                if (context.packageManager.hasSystemFeature("android.hardware.fingerprint")) {
                    context.getSystemService(FingerprintManager::class.java)
                } else {
                    null
                }
            val manager = fingerprintManager(checker.context)
            // The result is NOT_SUPPORTED without a manager or without detected hardware. It is
            // ENABLED when at least one fingerprint is enrolled, and SUPPORTED otherwise. The
            // second lookup runs the feature check again.
            if (manager != null && manager.isHardwareDetected) {
                val enrolledManager = fingerprintManager(checker.context)
                if (enrolledManager != null && enrolledManager.hasEnrolledFingerprints()) FingerprintStatus.ENABLED
                else FingerprintStatus.SUPPORTED
            } else {
                FingerprintStatus.NOT_SUPPORTED
            }
        }
        // Kind 11 returns the OpenGL ES version string from the device configuration. Any null
        // along the chain throws through !!.
        11 -> ((target as Dispatcher).service as ActivityManager?)!!.deviceConfigurationInfo!!.glEsVersion!!
        12 -> (target as DispatchAdapter).let { adapter ->
            val inputManager = adapter.service as InputManager?
            val inputDeviceIds = inputManager!!.inputDeviceIds!!
            // Each id is looked up again through the same service. If getInputDevice returns null
            // for an id, !! throws.
            inputDeviceIds.map { deviceId ->
                val inputDevice = (adapter.service as InputManager).getInputDevice(deviceId)!!
                // The numeric vendor id is kept as its decimal string.
                val vendorId = inputDevice.vendorId.toString()
                InputDeviceInfo(inputDevice.name!!, vendorId)
            }
        }
        // Sensor.TYPE_ALL lists every sensor, and each one is reduced to its name and vendor.
        13 -> ((target as DispatchAdapter).service as SensorManager?)!!.getSensorList(Sensor.TYPE_ALL)!!.map { sensor ->
            SensorInfo(sensor!!.name!!, sensor.vendor!!)
        }
        14 -> {
            val crossHarbourTunnelToll = TunnelTollStore.crossHarbourTunnelToll
            (target as GeneralRecyclerDialog).apply {
                // The dialog gets the stored toll JSON as its content before the setup calls run.
                // The footer is set up with an empty string.
                contentJson = crossHarbourTunnelToll
                setupHeader()
                populateRecycler()
                setupFooter("")
                applyFontSizes()
                applyStyles()
            }
            Unit
        }
        15 -> (target as LegacyYouTubePlayerView).run {
            // When the player is not ready the pending action runs. Otherwise earlier playback is restored.
            val member = { owner: Class<*>, name: String -> owner.getDeclaredField(name).apply { isAccessible = true } }
            if(!isYouTubePlayerReady){
                (member(LegacyYouTubePlayerView::class.java, "initialize").get(this) as Function0<*>).invoke()
            } else {
                // The player object is read from the web view player instance, not from this view.
                val player = member(WebViewYouTubePlayer::class.java, "_youTubePlayer").get(webViewYouTubePlayer) as YouTubePlayer
                val playbackRestorer = member(LegacyYouTubePlayerView::class.java, "playbackResumer").get(this) as PlaybackResumer
                val restorer = { name: String -> member(PlaybackResumer::class.java, name) }
                // When no video id was recorded, nothing is reloaded, but the stored error is
                // still cleared below.
                val videoId = restorer("currentVideoId").get(playbackRestorer) as String?
                if (videoId != null) {
                    val isPlaying = restorer("isPlaying").getBoolean(playbackRestorer)
                    val html5Error = PlayerConstants.PlayerError.HTML_5_PLAYER
                    // Recovery happens only when the stored error is HTML_5_PLAYER. A playing
                    // video is reloaded at its saved second, honouring the canLoad flag. A paused
                    // one gets a command posted to the player's main-thread handler with the web
                    // view, id, second and 1.
                    if (isPlaying && restorer("error").get(playbackRestorer) == html5Error) {
                        VideoLoader.loadVideo(player, restorer("canLoad").getBoolean(playbackRestorer), videoId, restorer("currentSecond").getFloat(playbackRestorer))
                    } else if (!isPlaying && restorer("error").get(playbackRestorer) == html5Error) {
                        (member(player.javaClass, "mainThread").get(player) as android.os.Handler).post(VideoCommandRunnable(member(player.javaClass, "webView").get(player) as android.webkit.WebView, videoId, restorer("currentSecond").getFloat(playbackRestorer), 1))
                    }
                }
                // Clearing the error means a later call finds no HTML_5_PLAYER error and does not
                // repeat the recovery.
                restorer("error").set(playbackRestorer, null)
            }
            Unit
        }
        16 -> {
            (target as TrafficSnapshotUpdater).invoke()
            Unit
        }
        17 -> run {
            val ptiIcon = PtiMarkers.ptiIcon
            val ptiMarkers = PtiMarkers.ptiMarkers
            // When no large markers exist, an empty "pti_large" overlay with the large image
            // stands in, and the loop below then finds nothing.
            val ptiLargeMarkers: Overlay = PtiMarkers.ptiLargeMarkers ?: BitmapOverlay("pti_large", PtiMarkers.ptiLargeImg, arrayListOf())
            val map = target as MapOverlayController
            // While mapCacheD is below 16, all three layers are hidden and no markers are added.
            if(MainActivity.mapCacheD < 16){
                map.apply {
                    setLayerVisible("pti", false)
                    setLayerVisible("pti_near", false)
                    setLayerVisible("pti_large", false)
                }
            } else {
                val currentLocation = map.currentLocation
                var needShowNear = false
                // Without a current location the loop is skipped, so needShowNear stays false.
                currentLocation?.apply {
                    val lat: Double = latitude
                    val lng: Double = longitude
                    // The label lets return@lastNearPti leave the whole run block. That stops
                    // forEach at the first marker closer than 200 m.
                    run lastNearPti@ {
                        ptiLargeMarkers.markers.forEach { marker ->
                            // great-circle distance in metres, 111189.57696 m per degree of arc
                            val latRad = lat * Math.PI / 180.0
                            val markerLatRad = marker.latitude * Math.PI / 180.0
                            // This is the spherical law of cosines. For example, two points 0.001°
                            // of latitude apart on one meridian give 0.001 × 111189.57696 ≈ 111.2
                            // m, which is under 200, so that marker counts as near.
                            val distance = Math.acos(
                                Math.cos((lng - marker.longitude) * Math.PI / 180.0) * (Math.cos(markerLatRad) * Math.cos(latRad)) +
                                        Math.sin(markerLatRad) * Math.sin(latRad)
                            ) * 180.0 / Math.PI * 111189.57696
                            if(distance < 200){
                                needShowNear = true
                                val nearLargeMarkers = PtiMarkers.ptiNearLargeMarkers
                                // The near-large overlay is emptied and then holds only the
                                // matched marker.
                                nearLargeMarkers.clearMarkers()
                                nearLargeMarkers.addMarker(marker)
                                map.addMarkerList(nearLargeMarkers)
                                val markerForNearPti = PtiMarkers.ptiIcon
                                val getNearPtiMarkers = MapDataCallback(map, 4)
                                val markerID = marker.markerId
                                val pti = PtiMarkers.ptiMarkerNearList
                                pti.clearMarkers()
                                // Fetches every td_pti row except the one whose id matches the
                                // matched marker. Main.transportDatabase must be non-null, or !!
                                // throws.
                                val filters = arrayListOf(hashMapOf ('s' to markerID))
                                val rs = UiHelper.selectRows("SELECT * FROM td_pti WHERE id != ?",filters,Main.transportDatabase!!)
                                UiHelper.log("[pti] markerID: $markerID | rs.size: ${rs.size} | rs: $rs")
                                for(i in 0 until rs.size){
                                    // Any missing text field throws through !!.
                                    val id = UiHelper.getResultField(i, "id", rs)!!
                                    val category = UiHelper.getResultField(i, "mid", rs)!!
                                    val latNear = Helpers.getDouble(i, "lat", rs)
                                    val lngNear = Helpers.getDouble(i, "lng", rs)
                                    val boundaryMinLat = Helpers.getDouble(i, "boundary_min_lat", rs)
                                    val boundaryMaxLat = Helpers.getDouble(i, "boundary_max_lat", rs)
                                    val boundaryMinLng = Helpers.getDouble(i, "boundary_min_lng", rs)
                                    val boundaryMaxLng = Helpers.getDouble(i, "boundary_max_lng", rs)
                                    val en = UiHelper.getResultField(i, "name_en", rs)!!
                                    val tc = UiHelper.getResultField(i, "name_tc", rs)!!
                                    val sc = UiHelper.getResultField(i, "name_sc", rs)!!
                                    // The detail string joins category, English, then name_sc,
                                    // then name_tc, separated by "|".
                                    val detail = "$category|$en|$sc|$tc"
                                    // The boundary box is stored under the id parsed as an Int,
                                    // and a non-numeric id throws NumberFormatException.
                                    PtiMarkers.markerData[id.toInt()] = hashMapOf(
                                        "minLat" to boundaryMinLat,
                                        "maxLat" to boundaryMaxLat,
                                        "minLng" to boundaryMinLng,
                                        "maxLng" to boundaryMaxLng)
                                    val nTextMarker = TextMarker(id,latNear, lngNear, detail)
                                    PtiMarkers.ptiMarkerNearList.addMarker(nTextMarker)
                                }
                                // The filled near list is handed to the callback built with the
                                // map and kind 4.
                                getNearPtiMarkers.invoke(PtiMarkers.ptiMarkerNearList)
                                return@lastNearPti
                            }
                        }
                    }
                }
                // This runs whether or not a near marker was found. The regular layer shows only
                // when none is near; the near and large layers show only when one is.
                map.apply {
                    addMarkerList(ptiMarkers)
                    setLayerVisible( "pti", !needShowNear)
                    setLayerVisible( "pti_near", needShowNear)
                    setLayerVisible( "pti_large", needShowNear)

                }
            }
            Unit
        }
        18 -> (target as LiveTrafficPanelController).run {
            // The loaded panels are cast to the expected list type without checking elements.
            // After they are shown, the refresh indicator is turned off.
            val trafficPanels = SpeedMapPanels.loadPanelsFromDatabase(context) as ArrayList<HashMap<String, String>>
            showSpeedPanel(trafficPanels)
            (mainLayout.secondary as SwipeRefreshLayout).isRefreshing = false
        }
        19 -> {
            (target as NearbyCarParkView).map.selectLayer("car park")
            Unit
        }
        // The cast checks only that target is a List. Element types are not checked.
        20 -> target as List<*>
        // Kind 21 returns whatever create() produces on the given source.
        21 -> (target as LazySource).create()
        22 -> {
            (target as ExpandViewController).apply {
                (mainLayout.expandViewLinearBackgroundCover as FrameLayout).visibility = View.GONE
            }
            Unit
        }
        // Returns an array of nulls the same length as the menu entries; no holders are filled in.
        23 -> arrayOfNulls<DispatchHolder>((target as Array<MenuEntry>).size)
        24 -> (target as RequestCall).let {
            // Each field of the call is cast before use, so a field of another type throws
            // ClassCastException. The handler's result must be an HttpResponse.
            val handler = it.handler as RequestHandler
            val path = it.path as String
            val parameters = it.parameters as List<*>
            handler.invoke(it.request as HttpRequest, path, parameters) as HttpResponse
        }
        25 -> (target as FrameworkHelper).run {
            // The file path goes under the no-backup directory only when a name is set and
            // useNoBackupDirectory is true. Otherwise the name is passed on unchanged, even when
            // it is null.
            val openHelper: SQLiteOpenHelper = if(name != null && useNoBackupDirectory){
                val filAbsolutePath = File(context.noBackupFilesDir, name).absolutePath
                // Each branch builds a new RefHolder(6) for the helper it creates.
                val db = RefHolder(6)
                OpenHelper(context, filAbsolutePath, db, callback, allowDataLoss)
            } else {
                val db = RefHolder(6)
                OpenHelper(context, name, db, callback, allowDataLoss)
            }
            // Write-ahead logging is set on the helper before it is returned.
            openHelper.setWriteAheadLoggingEnabled(writeAheadLogging)
            openHelper
        }
        26 -> {
            (target as app.mapui.TrafficSignView).apply {
                val laneMarkers = TrafficSignMarkers.getSignMarkers(activity)
                val detailMarkers  = TrafficSignMarkers.getSignLabels(activity)
                map.addMarkerList(laneMarkers)
                map.addMarkerList(detailMarkers)
                // The marker and label layers are made visible by their own type names before the
                // pending task is started.
                map.setLayerVisible(laneMarkers.type, true)
                map.setLayerVisible(detailMarkers.type, true)
                activity.pendingTask.start()
            }
            Unit
        }
        // The message includes the client's toString() text.
        27 -> "[CancellableRequest] joined to " + (target as AsyncHttpClient)
        28 -> (target as BodySource).run {
            // Kind 28 yields null when there is no length provider or when it returns -1; e.g. 512
            // yields 512, and -1 yields null.
            lengthProvider?.invoke()?.takeIf { it != -1L }
        }
        else -> "[RequestTaskCallbacks] start request task\n\r\t" + (target as TaskCallbacks).request
    }
}
