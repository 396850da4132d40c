// Stand-in for the HMS location kit's VDR (vehicle dead reckoning) manager (not served): the ephemeris it holds and
// when that expires. Without HMS core there is no ephemeris source, so none is ever obtained.
package com.huawei.location.vdr

import java.util.concurrent.atomic.AtomicBoolean

class VdrManager {
    var currentEphemeris: Any? = null
    var ephExpiredTime: Long = 0L
    /** Set when a new ephemeris is to be handed to the VDR engine. */
    val updateEphemeris = AtomicBoolean(false)
    val ephProvider = EphemerisProvider()

    /** Source of satellite ephemerides. */
    class EphemerisProvider {
        /** The current ephemeris; there is no HMS core to ask for one. */
        fun e(): Any? = null
    }
}
