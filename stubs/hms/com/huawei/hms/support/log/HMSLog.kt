// Stand-in for HMS Core's log facade (com.huawei.hms.support.log.HMSLog), which no served library provides; it writes to the Android log.
package com.huawei.hms.support.log

import android.util.Log

object HMSLog {
    @JvmStatic
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun e(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
