/*
 * Turns the post's outcome into one byte callback: the body when one is present and the verifier
 * has marked the host, otherwise a label. With no body, "TIMEOUT" is sent if retry was asked for
 * or the error text mentions timeout, and "ERROR" otherwise. A body that arrives without the flag
 * set is dropped silently.
 */
package app.net

import http.HttpRequestInfo
import http.HttpResponse
import http.RequestError
import kotlin.jvm.internal.Ref
import result.BodyResult
import app.util2.UiHelper

class StreamCallbackWrapper(private val handled: Ref.BooleanRef, private val callback: (ByteArray) -> Unit, private val retry:Boolean): (HttpRequestInfo, HttpResponse, BodyResult<ByteArray, RequestError>) -> Unit{
    override fun invoke(request: HttpRequestInfo, response: HttpResponse, result: BodyResult<ByteArray, RequestError>) {
        val (response_stream, error) = result
        if (response_stream != null && handled.element) {
            callback.invoke(response_stream)
        } else if (response_stream==null) {
            UiHelper.logDebug("jsonPostByte result = " + retry  + ", ---"+ error+"---")
            if (retry||error.toString().contains("timeout")){
                UiHelper.log("jsonPostByte result = in1")
                callback("TIMEOUT".toByteArray())
            } else {
                UiHelper.log("jsonPostByte result = in2")
                callback("ERROR".toByteArray())
            }
        }
    }
}
