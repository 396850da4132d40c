// Stand-in for an internal registry of the Talsec SDK (served by no registry): the entries it
// keeps by name, which the app removes by name.
package com.zallador.talsec.security

class G1 {
    @JvmField
    val a: MutableMap<String, Any?> = HashMap()
}
