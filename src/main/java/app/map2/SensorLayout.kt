/*
 * A RelativeLayout that ties sensor and location-broadcast subscriptions to its window attachment.
 * On attach it registers accelerometer and magnetometer listeners and a local broadcast receiver
 * belonging to its owner; on detach it unregisters them. Mode 0 treats the owner as a
 * MapOverlayController and uses a flag so the receiver is registered at most once. Any other mode
 * treats the owner as a LocationOverlay, registers whenever GMS or HMS is available, and also
 * clears way finders on detach. Every registration uses the same action filter.
 */
package app.map2

import android.content.Context
import android.content.IntentFilter
import android.hardware.Sensor
import android.hardware.SensorManager
import android.widget.RelativeLayout
import app.wayfinder.LocationOverlay
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.util2.UiHelper

class SensorLayout(
    private val owner: Any,
    context: Context,
    private val mode: Int
) : RelativeLayout(context) {

    /**
     * Only the mode 0 branch reads or writes this flag.
     */
    private var locationReceiverRegistered = false

    override fun onAttachedToWindow() {
        when (mode) {
            0 -> {
                super.onAttachedToWindow()
                val sensorMgr = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                val controller = owner as MapOverlayController
                controller.sensorManager = sensorMgr
                val accel = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                val cb = controller.updateCallback
                // Delay 2 is SensorManager.SENSOR_DELAY_UI. A sensor the device lacks is skipped
                // rather than registered.
                if (accel != null) controller.sensorManager.registerListener(cb, accel, 2)
                val mag = controller.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
                if (mag != null) controller.sensorManager.registerListener(cb, mag, 2)
                // GMS is checked first, and the HMS branch runs only when GMS is unavailable. Both
                // branches register the same receiver and set the flag.
                if (!locationReceiverRegistered && UiHelper.isGmsAvailable(context)) {
                    LocalBroadcastManager.getInstance(context).registerReceiver(controller.locationBroadcastReceiver, IntentFilter("com.galbefen.action.FOREGROUND_ONLY_LOCATION_BROADCAST"))
                    locationReceiverRegistered = true
                } else if (!locationReceiverRegistered && UiHelper.isHmsAvailable(context)) {
                    // The HMS location service sends its fixes through the local broadcast
                    // manager as well.
                    LocalBroadcastManager.getInstance(context).registerReceiver(controller.locationBroadcastReceiver, IntentFilter("com.galbefen.action.FOREGROUND_ONLY_LOCATION_BROADCAST"))
                    locationReceiverRegistered = true
                }
            }
            else -> {
                super.onAttachedToWindow()
                val sensorMgr = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                val overlay = owner as LocationOverlay
                overlay.sensorManager = sensorMgr
                val accel = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
                val cb = overlay.sensorEventListener
                // This branch registers through the local sensorMgr, the same instance just stored
                // on the overlay.
                if (accel != null) sensorMgr.registerListener(cb, accel, 2)
                val mag = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
                if (mag != null) sensorMgr.registerListener(cb, mag, 2)
                if (UiHelper.isGmsAvailable(context)) {
                    LocalBroadcastManager.getInstance(context).registerReceiver(overlay.locationBroadcastReceiver, IntentFilter("com.galbefen.action.FOREGROUND_ONLY_LOCATION_BROADCAST"))
                } else if (UiHelper.isHmsAvailable(context)) {
                    LocalBroadcastManager.getInstance(context).registerReceiver(overlay.locationBroadcastReceiver, IntentFilter("com.galbefen.action.FOREGROUND_ONLY_LOCATION_BROADCAST"))
                }
            }
        }
    }

    override fun onDetachedFromWindow() {
        when (mode) {
            0 -> {
                super.onDetachedFromWindow()
                val controller = owner as MapOverlayController
                controller.sensorManager.unregisterListener(controller.updateCallback)
                // While forceRefresh is set, the receiver stays registered and the flag stays
                // true, so the next attach does not register it a second time.
                if (!controller.forceRefresh && locationReceiverRegistered) {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(controller.locationBroadcastReceiver)
                    locationReceiverRegistered = false
                }
            }
            else -> {
                super.onDetachedFromWindow()
                val overlay = owner as LocationOverlay
                overlay.clearWayFinders()
                // sensorManager is nullable here, so unregistering is skipped when it was never
                // set.
                overlay.sensorManager?.unregisterListener(overlay.sensorEventListener)
                LocalBroadcastManager.getInstance(context).unregisterReceiver(overlay.locationBroadcastReceiver)
            }
        }
    }
}
