package http

import okhttp3.ResponseBody
import java.net.URL

/**
 * The server's answer to a request: its status (0 when none came) and body. It prints as
 * "<-- status (url)", which the CCTV image callback looks for.
 */
class HttpResponse(val url: URL, val statusCode: Int, val body: ResponseBody, val headers: Map<String, List<String>> = emptyMap()) {
    override fun toString() = "<-- $statusCode ($url)"
}
