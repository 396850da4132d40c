// Stand-in for the HMS location kit's sensor input frequency check (not served).
package com.huawei.riemann.location.gwivdr.utils

/** Watches how often sensor input reaches the location kit; without HMS core none does. */
class InputFreqCheckThread : Thread() {
    companion object {
        /** One pass of the check: with no input there is nothing to measure. */
        @JvmStatic
        fun a(thread: InputFreqCheckThread) {
        }
    }
}
