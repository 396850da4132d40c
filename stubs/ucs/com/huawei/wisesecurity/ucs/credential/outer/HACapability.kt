// Stand-in for Huawei UCS com.huawei.wisesecurity.ucs.credential.outer.HACapability (not served): the analytics hook the credential kit reports its events to.
package com.huawei.wisesecurity.ucs.credential.outer

import android.content.Context
import events.ReportEvent

interface HACapability {
    fun onEvent(context: Context?, s: String?, event: ReportEvent?)
}
