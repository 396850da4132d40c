// Stand-in for the HMS location kit's gyroscope input (not served).
package com.huawei.riemann.gnsslocation.core.bean.sensor

/** One gyroscope reading (rad/s about x, y, z) at a boot time in ms. */
class SensorGyroInput(val gx: Double, val gy: Double, val gz: Double, val bootTime: Long) {
    class Builder {
        private var gx = 0.0
        private var gy = 0.0
        private var gz = 0.0
        private var bootTime = 0L
        fun withGx(value: Double) = apply { gx = value }
        fun withGy(value: Double) = apply { gy = value }
        fun withGz(value: Double) = apply { gz = value }
        fun withBootTime(value: Long) = apply { bootTime = value }
        fun build() = SensorGyroInput(gx, gy, gz, bootTime)

        companion object {
            @JvmStatic fun aSensorGyroInput() = Builder()
        }
    }
}
