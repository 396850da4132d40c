// Stand-in for the HMS location kit's log facade (HMSLocationLog), which no served library provides; it writes to the Android log.
package com.huawei.hms.support.api.location.common

import android.util.Log

object HMSLocationLog {
    @JvmStatic
    fun e(moduleName: String, tag: String, msg: String) {
        Log.e(tag, "$moduleName: $msg")
    }
}
