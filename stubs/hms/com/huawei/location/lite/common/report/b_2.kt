// Stand-in for the HMS location kit's report tracker (com.huawei.location.lite.common.report, not served): c() the shared tracker, d(type, eventId, data) records an event.
package com.huawei.location.lite.common.report

import android.util.Log

class b_2 private constructor() {
    fun d(type: Int, eventId: String?, data: Map<String, String>) {
        Log.i("ReportTracker", "event $eventId type $type: $data")
    }

    companion object {
        private val tracker = b_2()

        @JvmStatic
        fun c(): b_2 = tracker
    }
}
