// Stand-in for the HMS location kit's accelerometer input (not served).
package com.huawei.riemann.gnsslocation.core.bean.sensor

/** One accelerometer reading (m/s² on x, y, z) at a boot time in ms. */
class SensorAccInput(val ax: Double, val ay: Double, val az: Double, val bootTime: Long) {
    class Builder {
        private var ax = 0.0
        private var ay = 0.0
        private var az = 0.0
        private var bootTime = 0L
        fun withAx(value: Double) = apply { ax = value }
        fun withAy(value: Double) = apply { ay = value }
        fun withAz(value: Double) = apply { az = value }
        fun withBootTime(value: Long) = apply { bootTime = value }
        fun build() = SensorAccInput(ax, ay, az, bootTime)

        companion object {
            @JvmStatic fun aSensorAccInput() = Builder()
        }
    }
}
