/*
 * Retries a request after a fixed pause while the server answers 401 Unauthorized. The first
 * attempt sends the request unchanged. Each retry closes the previous response, sleeps
 * retryInterval milliseconds and resends the chain's original request with a freshly obtained
 * token header from RequestBuilderUtils. The deprecated builder offers the same defaults as the
 * constructor.
 */
package com.bramerel.map.auth

import java.io.InterruptedIOException
import java.net.HttpURLConnection
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

/**
 * 非鉴权的情况下请求失败的拦截器
 */
class NotAuthOkHttpRetryInterceptor @JvmOverloads constructor(
    // 请求失败重试次数
    var executionCount: Int = 3,
    // 请求失败重试间隔
    var retryInterval: Long = 1000L
) : Interceptor {

    // 执行请求方法
    private fun doRequest(chain: Interceptor.Chain, request: Request): Response {
        return chain.proceed(request)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = doRequest(chain, request)
        var retryNum = 0

        // retryNum starts at 0 and the test is <=, so executionCount 3 allows four retries
        // (retryNum 0 to 3), five requests in all; a negative count allows none.
        while (response.code == HttpURLConnection.HTTP_UNAUTHORIZED && retryNum <= executionCount) {
            String.format(
                "intercept: intercept Request is not successful - %d,http status %d",
                retryNum,
                response.code
            )


            // The unread response is closed before the next proceed so its connection is released.
            response.close()
            val waitTime = retryInterval

            try {
                StringBuilder().append("intercept: Wait for ").append(waitTime)
                Thread.sleep(waitTime)
            } catch (e: InterruptedException) {
                // Restores the interrupt flag and reports the interruption as an IOException, the
                // type OkHttp expects from interceptors.
                Thread.currentThread().interrupt()
                throw InterruptedIOException()
            }

            retryNum++
            response = doRequest(chain, RequestBuilderUtils.getAddTokenHeaderRequest(chain))
        }
        return response
    }

    companion object {

        @Deprecated("Deprecated")
        @JvmStatic
        fun builder(): NotAuthOkHttpRetryInterceptorBuilder {
            return NotAuthOkHttpRetryInterceptorBuilder()
        }
    }

    class NotAuthOkHttpRetryInterceptorBuilder {
        // 请求失败重试次数
        private var executionCount: Int = 3
        // 请求失败重试间隔
        private var retryInterval: Long = 1000L

        fun build(): NotAuthOkHttpRetryInterceptor {
            return NotAuthOkHttpRetryInterceptor(executionCount, retryInterval)
        }

        fun executionCount(executionCount: Int): NotAuthOkHttpRetryInterceptorBuilder {
            this.executionCount = executionCount
            return this
        }

        fun retryInterval(retryInterval: Long): NotAuthOkHttpRetryInterceptorBuilder {
            this.retryInterval = retryInterval
            return this
        }
    }

}
