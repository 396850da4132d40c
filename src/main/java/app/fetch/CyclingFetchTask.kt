package app.fetch

import app.util2.UiHelper
import http.HttpRequestInfo
import http.HttpResponse
import http.RequestError
import result.BodyResult

/**
 * The answer to a CCTV image request: logs how long it took since startTime and hands the request,
 * its response and its body result on to callback as one Triple.
 */
class CyclingFetchTask(
    private val startTime: Long,
    private val callback: (Triple<*, *, *>) -> Unit
) : (HttpRequestInfo, HttpResponse, BodyResult<ByteArray, RequestError>) -> Unit {
    override fun invoke(request: HttpRequestInfo, response: HttpResponse, result: BodyResult<ByteArray, RequestError>) {
        UiHelper.logDebug("[cctv] image response in " + (System.currentTimeMillis() - startTime) + " ms")
        callback.invoke(Triple(request, response, result))
    }
}
