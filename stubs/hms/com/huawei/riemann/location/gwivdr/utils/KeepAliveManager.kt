// Stand-in for the HMS location kit's keep-alive manager (not served).
package com.huawei.riemann.location.gwivdr.utils

/** Keeps the location kit's service alive; without HMS core there is no service to keep. */
class KeepAliveManager {
    companion object {
        /** One keep-alive tick: nothing is running, so nothing is renewed. */
        @JvmStatic
        fun a(manager: KeepAliveManager) {
        }
    }
}
