// Stand-in for HMS com.huawei.hms.push.HmsMessageService (not served): the push service base
// class; without HMS core nothing calls it.
package com.huawei.hms.push

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class HmsMessageService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}
    open fun onNewToken(token: String) {}
}
