/*
 * Turns a byte body into a String and hands it to onSuccess, but only when a body arrived and the
 * shared succeeded flag is already true, as the host verifiers set it; otherwise nothing is
 * reported at all.
 */
package app.net

import app.torrovio.ApiCallbackHandler
import http.HttpRequestInfo
import http.HttpResponse
import http.RequestError
import kotlin.jvm.internal.Ref
import result.BodyResult

class ByteToStringCallback(private val onSuccess: ApiCallbackHandler, private val succeeded: Ref.BooleanRef): (HttpRequestInfo, HttpResponse, BodyResult<ByteArray, RequestError>) -> Unit{
    override fun invoke(request: HttpRequestInfo, response: HttpResponse, result: BodyResult<ByteArray, RequestError>) {
        val (response_byte, error) = result
        if (response_byte != null) {
            if (succeeded.element) {
                val resp = String(response_byte)
                onSuccess.invoke(resp)
            }
        }
    }
}
