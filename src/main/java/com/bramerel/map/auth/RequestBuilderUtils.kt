/*
 * Builds modified copies of a chain's current request: one carrying the token header, one carrying
 * identity and version headers. Both read CognitoContext, so it must be initialized first.
 */
package com.bramerel.map.auth

import android.os.Build
import android.text.TextUtils
import okhttp3.Interceptor
import okhttp3.Request

object RequestBuilderUtils {
    fun getAddTokenHeaderRequest(chain: Interceptor.Chain): Request {
        val request = chain.request()
        val token = CognitoContext.getIdToken()
        var isEmptyToken = false
        // With no token the whole call is cancelled and the request is returned without a header.
        if (TextUtils.isEmpty(token)) {
            chain.call().cancel()
            isEmptyToken = true
        }

        return if (isEmptyToken) request else request.newBuilder().header("token", token)
            .build()
    }

    fun getAddVersionHeaderRequest(chain: Interceptor.Chain): Request {
        val userId = CognitoContext.getIdentifier()
        val versionName = CognitoContext.getVersionName(chain.request().url.toString())
        val original = chain.request()
        // The three build fields are concatenated with no separator.
        val deviceInfo = Build.DEVICE + Build.MODEL + Build.BRAND
        val request = original.newBuilder()
            .header("identifier", userId)
            .header("sdkVersion", versionName)
            .header("device_info", deviceInfo)
            .build()
        return request
    }
}
