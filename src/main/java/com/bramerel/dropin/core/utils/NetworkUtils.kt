/*
 * Attaches the Cognito ID token to an OkHttp chain's request as the Authorization header, and
 * cancels the call when no token is available.
 */
package com.bramerel.dropin.core.utils

import com.bramerel.map.auth.CognitoContext
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 鉴权拦截器, 防止没有token的情况下请求接口
 */
@Throws(IOException::class)
fun Interceptor.Chain.addAuthHeader(): Response {
    val idToken = CognitoContext.getIdToken()
    if (idToken.isEmpty()) {
        call().cancel()
    }
    val request = request()
    var newRequest: Request = request
    if (idToken.isNotEmpty()) {
        // The token is sent raw, with no scheme prefix.
        newRequest = request.newBuilder().header("Authorization", idToken).build()
    }
    return proceed(newRequest)
}
