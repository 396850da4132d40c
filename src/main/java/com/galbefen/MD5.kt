package com.galbefen

import java.security.MessageDigest

/** MD5 digests as lower-case hex, for the signed server URLs. */
object MD5 {
    @JvmStatic
    fun toMD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
}
