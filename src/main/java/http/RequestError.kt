package http

import java.net.SocketTimeoutException

/**
 * Why a request gave no body: the exception that ended it, and the HTTP status when the server
 * answered with an error (0 when it did not answer). A timeout says "timeout" in its text, which
 * callers test for.
 */
class RequestError(cause: Throwable, val statusCode: Int = 0) : Exception(cause.message, cause) {

    override fun toString(): String = when (cause) {
        is SocketTimeoutException -> "RequestError: timeout ($message)"
        else -> "RequestError: $cause" + if (statusCode != 0) " (HTTP $statusCode)" else ""
    }
}
