/*
 * Routes sensor callbacks by the kind given at construction. Kind 0 stores accelerometer and
 * gyroscope readings in three capped sorted buffers on the provider while holding its dataLock.
 * Kind 1 drives a MapOverlayController and every other kind drives a LocationOverlay:
 * accelerometer and magnetic field samples are copied into the target's arrays, and at most about
 * once per 30 ms they are fused into an azimuth. That azimuth turns the map in NAVIGATION mode and
 * turns the location marker otherwise. The listener reads and writes the target's fields directly,
 * so it shares that state with the target.
 */
package app.sensor.listener

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import android.widget.ImageView
import com.huawei.riemann.gnsslocation.core.bean.sensor.SensorAccInput
import com.huawei.riemann.gnsslocation.core.bean.sensor.SensorGyroInput
import com.huawei.riemann.gnsslocation.core.bean.sensor.SensorGyroUncalInput
import java.util.concurrent.TimeUnit
import app.map2.MapOverlayController
import app.wayfinder.LocationOverlay

/**
 * Depending on [kind], buffers motion sensor readings or turns the compass and map.
 */
internal class SensorEventHandler(
    private val kind: Int,
    private val target: Any,
) : SensorEventListener {
    /**
     * Accuracy changes have no effect here, but for kinds other than 0 the casts still throw
     * ClassCastException if target is of another type.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        if (kind == 0) {
            // SnappedMapPositionProvider — no-op
            return
        } else if (kind == 1) {
            // accuracy is computed but not applied
            maxOf(accuracy / 2.0f, 1.0f)
            target as MapOverlayController
        } else {
            maxOf(accuracy / 2.0f, 1.0f)
            target as LocationOverlay
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (kind == 0) {
            // SnappedMapPositionProvider
            val provider = target as SnappedMapPositionProvider
            // All three buffer updates run under provider.dataLock, so code that locks the same
            // object never sees a map between its trim and its insert.
            synchronized(provider.dataLock) {
                val values = event.values
                // Entries are keyed and stamped with the elapsed-realtime clock when the callback
                // runs, not with event.timestamp. Two events in the same nanosecond share a key,
                // and the later one overwrites the earlier.
                val now = SystemClock.elapsedRealtimeNanos()

                when (event.sensor.type) {
                    Sensor.TYPE_ACCELEROMETER -> {
                        if (values.size >= 3) {
                            // The trim runs before the insert. At 1001 entries the oldest key
                            // (firstKey) is dropped to leave 1000, and the new entry brings it
                            // back to 1001, so a buffer never holds more than 1001 entries.
                            if (provider.accData.size > 1000) {
                                provider.accData.remove(provider.accData.firstKey())
                            }
                            // Boot time is the key in whole milliseconds; for example,
                            // 5_000_000_123 ns becomes 5000 ms.
                            provider.accData[now] = SensorAccInput.Builder.aSensorAccInput()
                                .withAx(values[0].toDouble())
                                .withAy(values[1].toDouble())
                                .withAz(values[2].toDouble())
                                .withBootTime(TimeUnit.NANOSECONDS.toMillis(now))
                                .build()
                        }
                    }

                    Sensor.TYPE_GYROSCOPE_UNCALIBRATED -> {
                        // Uncalibrated gyro events carry three rates followed by three bias
                        // estimates, so six values are required and shorter arrays are ignored.
                        if (values.size >= 6) {
                            if (provider.gyroUncalData.size > 1000) {
                                provider.gyroUncalData.remove(provider.gyroUncalData.firstKey())
                            }
                            provider.gyroUncalData[now] = SensorGyroUncalInput.Builder.aSensorGyroUncalInput()
                                .withUgx(values[0].toDouble())
                                .withUgy(values[1].toDouble())
                                .withUgz(values[2].toDouble())
                                .withBiasx(values[3].toDouble())
                                .withBiasy(values[4].toDouble())
                                .withBiasz(values[5].toDouble())
                                .withBt(TimeUnit.NANOSECONDS.toMillis(now))
                                .build()
                        }
                    }

                    Sensor.TYPE_GYROSCOPE -> {
                        if (values.size >= 3) {
                            // This uses the same trim-then-insert cap of 1001 as the other two
                            // buffers.
                            if (provider.gyroData.size > 1000) {
                                provider.gyroData.remove(provider.gyroData.firstKey())
                            }
                            provider.gyroData[now] = SensorGyroInput.Builder.aSensorGyroInput()
                                .withGx(values[0].toDouble())
                                .withGy(values[1].toDouble())
                                .withGz(values[2].toDouble())
                                .withBootTime(TimeUnit.NANOSECONDS.toMillis(now))
                                .build()
                        }
                    }
                }
            }
        } else if (kind == 1) {
            val controller = target as MapOverlayController
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // The copy uses the destination's length, so event.values must be at least that
                // long. Only the latest sample of each sensor is kept for the next fusion.
                System.arraycopy(event.values, 0, controller.accelerometerValues, 0, controller.accelerometerValues.size)
            } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(event.values, 0, controller.magnetometerValues, 0, controller.magnetometerValues.size)
            }

            // Fusion runs only if more than 30 ms have passed. The time is stamped before fusion,
            // so a failed rotation matrix still uses up the window.
            if(System.currentTimeMillis() - controller.lastCompassUpdateTime > 30) {
                controller.lastCompassUpdateTime = System.currentTimeMillis()

                // getRotationMatrix returns false when the readings give no usable orientation,
                // for example near free fall, and this update is then skipped.
                if (!SensorManager.getRotationMatrix(controller.rotationMatrix, null, controller.accelerometerValues, controller.magnetometerValues)) return
                // orientation[0] is the azimuth in radians, roughly -π to π, converted to degrees;
                // for example, 1.5708 rad gives 90°.
                SensorManager.getOrientation(controller.rotationMatrix, controller.orientationValues)?.let { orientation ->
                    var rotateDegree = Math.toDegrees(orientation[0].toDouble()).toFloat()
                    if(System.currentTimeMillis() - controller.lastGpsUpdateTime > 500) {
                        controller.mapMode = 15
                    }

                    // The difference is wrapped into -180..180 so that crossing ±180 counts as a
                    // small turn: a heading of 170 and a new value of -175 give 345, which wraps
                    // to -15.
                    var diff = controller.compassHeading - rotateDegree
                    if (diff > 180.0f) diff -= 360.0f
                    if (diff < -180.0f) diff += 360.0f

                    if(orientation.isNotEmpty()) {
                        // From here mapMode works as a dead band in degrees. With 5, a 15° change
                        // replaces the heading, while a 3° change keeps the previous
                        // compassHeading for both the stored and the shown angle.
                        controller.mapMode = 5
                        controller.lastGpsUpdateTime = System.currentTimeMillis()

                        if (Math.abs(diff) > controller.mapMode) controller.compassHeading = rotateDegree
                        rotateDegree =
                            if(Math.abs(diff) > controller.mapMode) rotateDegree else controller.compassHeading

                        if(controller.navigationMode == "NAVIGATION") {
                            controller.mapRotationDegree =
                                if (Math.abs(diff) > controller.mapMode) rotateDegree else controller.mapRotationDegree
                            // The map is rotated by the negative heading so that it
                            // counter-rotates against the device's azimuth, and the location view
                            // is then redrawn.
                            controller.mapView.setMapRotationDegree(-controller.mapRotationDegree)
                            controller.updateCurrentLocationView()
                        }
                        else {
                            // Outside NAVIGATION mode only the marker image stored under key false
                            // is rotated, and only when the change is past the band.
                            if(Math.abs(diff) > controller.mapMode) {
                                if (controller.myLocationViews.containsKey(false)) {
                                    (controller.myLocationViews[false]!! as ImageView).setRotation(rotateDegree)
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // This is the same fusion as kind 1, using LocationOverlay's fields: state is the dead
            // band, compassAngle is the last accepted azimuth and heading is the map rotation.
            val lv = target as LocationOverlay
            if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                System.arraycopy(event.values, 0, lv.accelerometerValues, 0, lv.accelerometerValues.size)
            } else if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {
                System.arraycopy(event.values, 0, lv.magneticFieldValues, 0, lv.magneticFieldValues.size)
            }
            // The same 30 ms throttle applies, stamped before fusion as above.
            if (System.currentTimeMillis() - lv.lastUpdateTime > 30) {
                lv.lastUpdateTime = System.currentTimeMillis()
                if (!SensorManager.getRotationMatrix(lv.rotationMatrix, null, lv.accelerometerValues, lv.magneticFieldValues)) return
                SensorManager.getOrientation(lv.rotationMatrix, lv.orientationValues)?.let { orientation ->
                    var rotateDegree = Math.toDegrees(orientation[0].toDouble()).toFloat()
                    if (System.currentTimeMillis() - lv.createdAt > 500) {
                        lv.state = 15
                    }
                    var diff = lv.compassAngle - rotateDegree
                    if (diff > 180f) diff -= 360f
                    if (diff < -180f) diff += 360f
                    if (orientation.isNotEmpty()) {
                        // The band becomes 5°, and createdAt is reset to the current time on each
                        // fused reading.
                        lv.state = 5
                        lv.createdAt = System.currentTimeMillis()
                        if (Math.abs(diff) > lv.state) lv.compassAngle = rotateDegree
                        rotateDegree = if (Math.abs(diff) > lv.state) rotateDegree else lv.compassAngle
                        // NAVIGATION mode turns the map by -heading and refreshes the markers; any
                        // other mode only rotates the marker image under key false.
                        if (lv.mode == "NAVIGATION") {
                            lv.heading = if (Math.abs(diff) > lv.state) rotateDegree else lv.heading
                            lv.mapView.setMapRotationDegree(-lv.heading)
                            lv.updateMyLocationMarkers()
                        } else {
                            if (Math.abs(diff) > lv.state) {
                                if (lv.myMarkersView.containsKey(false)) {
                                    (lv.myMarkersView[false]!! as ImageView).setRotation(rotateDegree)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

}
