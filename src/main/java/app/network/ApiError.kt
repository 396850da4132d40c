package app.network

import http.HttpResponse

/**
 * A request that failed: the server's response that came, with the cause when one was thrown.
 */
class ApiError(val response: HttpResponse, cause: Throwable? = null) : Exception(response.toString(), cause)
