// Stand-in for the Talsec SDK's native checks (com.zallador.talsec_security, served by no registry;
// its native library is not on this machine). The hook probe answers null, "not available", which
// the caller records as such: nothing is reported as clean that was not checked.
package com.zallador.talsec_security.security

object Natives {
    @JvmField
    val a: Natives = this

    /** The native hook probe for [appDir], its answer masked with [p1] and [p2]; null when unavailable. */
    fun p(appDir: String, p1: Byte, p2: Byte): ByteArray? = null
}
