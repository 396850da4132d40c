/*
 * Turns a response body into UTF-8 text for the callback, but only after a hostname verifier has
 * set the shared verified flag. A missing body or an unverified connection produces no call.
 */
package app.net

import kotlin.jvm.internal.Ref
import http.HttpResponse
import http.RequestError
import http.HttpRequestInfo
import result.BodyResult

internal class ResponseStringHandler(
    val callback: Function1<String, Unit>,
    val verified: Ref.BooleanRef,
) : Function3<HttpRequestInfo, HttpResponse, BodyResult<ByteArray, RequestError>, Unit> {
    override fun invoke(requestInfo: HttpRequestInfo, response: HttpResponse, result: BodyResult<ByteArray, RequestError>) {
        val bytes: ByteArray? = result.component1()
        val error = result.component2()
        // Only deliver the body once the host name has been verified
        if (bytes != null && verified.element) {
            val string = String(bytes, Charsets.UTF_8)
            callback.invoke(string)
        }
    }
}
