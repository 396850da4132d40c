package handler

import http.HttpRequestInfo as HttpRequest

/** Sends request to path with parameters and returns the response. */
fun interface RequestHandler {
    fun invoke(request: HttpRequest, path: String, parameters: List<*>): Any?
}
