/*
 * Adds identifier, SDK version and device headers to each outgoing request.
 */
package com.bramerel.map.auth

import okhttp3.Interceptor
import okhttp3.Response

class InjectVersionInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(RequestBuilderUtils.getAddVersionHeaderRequest(chain))
    }
}
