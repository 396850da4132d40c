// Stand-in for the HMS location kit's uncalibrated gyroscope input (not served).
package com.huawei.riemann.gnsslocation.core.bean.sensor

/** One uncalibrated gyroscope reading (rad/s about x, y, z) with its bias estimates, at a boot time in ms. */
class SensorGyroUncalInput(
    val ugx: Double, val ugy: Double, val ugz: Double,
    val biasx: Double, val biasy: Double, val biasz: Double, val bt: Long
) {
    class Builder {
        private var ugx = 0.0
        private var ugy = 0.0
        private var ugz = 0.0
        private var biasx = 0.0
        private var biasy = 0.0
        private var biasz = 0.0
        private var bt = 0L
        fun withUgx(value: Double) = apply { ugx = value }
        fun withUgy(value: Double) = apply { ugy = value }
        fun withUgz(value: Double) = apply { ugz = value }
        fun withBiasx(value: Double) = apply { biasx = value }
        fun withBiasy(value: Double) = apply { biasy = value }
        fun withBiasz(value: Double) = apply { biasz = value }
        fun withBt(value: Long) = apply { bt = value }
        fun build() = SensorGyroUncalInput(ugx, ugy, ugz, biasx, biasy, biasz, bt)

        companion object {
            @JvmStatic fun aSensorGyroUncalInput() = Builder()
        }
    }
}
