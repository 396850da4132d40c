package com.bramerel.map.auth

/** The token the token service hands out, valid until expireTime (epoch milliseconds). */
data class UserVerificationInfo(
    val idToken: String,
    val expireTime: Long,
) {
    fun isExpire(): Boolean = System.currentTimeMillis() >= expireTime
}
