// Stand-in for the Talsec security SDK's ThreatListener (com.zallador.talsec_security, served by
// no registry): the listener the app registers for the SDK's security events. The SDK's start
// (app.util.ParcelUtils.initializeService) reports nothing through it, so it keeps nothing.
package com.zallador.talsec_security.security.api

import android.content.Context

class ThreatListener(private val callback: Any) {
    fun registerListener(context: Context) {}
}
