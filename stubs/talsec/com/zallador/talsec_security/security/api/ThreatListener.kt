// Stand-in for the Talsec security SDK's ThreatListener (com.zallador.talsec_security, served by
// no registry): a listener registered here is told what Talsec.start finds.
package com.zallador.talsec_security.security.api

import android.content.Context

class ThreatListener(private val callback: Any) {
    /** The reports a callback may take. */
    interface ThreatDetected {
        fun onTamperDetected()
        fun onDebuggerDetected()
    }

    fun registerListener(context: Context) {
        synchronized(listeners) { if (this !in listeners) listeners.add(this) }
    }

    internal fun report(threat: String) {
        val target = callback as? ThreatDetected ?: return
        if (threat == Talsec.TAMPER) target.onTamperDetected() else target.onDebuggerDetected()
    }

    internal companion object {
        val listeners = ArrayList<ThreatListener>()
    }
}
