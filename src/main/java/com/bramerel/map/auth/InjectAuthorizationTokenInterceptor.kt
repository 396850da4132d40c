/*
 * Adds the cached ID token as a "token" header to each outgoing request.
 */
package com.bramerel.map.auth

import okhttp3.Interceptor
import okhttp3.Response

class InjectAuthorizationTokenInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(RequestBuilderUtils.getAddTokenHeaderRequest(chain))
    }
}
