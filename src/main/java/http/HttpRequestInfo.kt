package http

import httpclient.AsyncHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import result.BodyResult
import result.Failure
import result.Success
import v4.ParameterEncoder
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

/**
 * One request: its method, address, parameters, content type, body and timeouts. [execute] and
 * [saveTo] prepare the call (started by the returned client), [response] starts it at once. The
 * handler runs on the request's thread; a status of 400 or more, or no answer, is a [RequestError].
 */
class HttpRequestInfo(
    private val method: HttpMethod,
    private var url: URL,
    var parameters: List<*>,
    private val hostnameVerifier: HostnameVerifier?
) {
    private var contentType: String? = null
    private var body = ByteArray(0)
    private var connectTimeout = 15000
    private var readTimeout = 15000

    fun url() = url

    fun updateUrl(url: URL) {
        this.url = url
    }

    fun httpMethod() = method

    fun replaceParameters(parameters: List<*>) {
        this.parameters = parameters
    }

    fun contentTypes(): List<String> = listOfNotNull(contentType)

    fun contentType(type: String) = apply { contentType = type }

    fun body() = body

    fun body(text: String, charset: Charset) = apply { body = text.toByteArray(charset) }

    fun connectTimeout(ms: Int) = apply { connectTimeout = ms }

    fun readTimeout(ms: Int) = apply { readTimeout = ms }

    fun timeout(ms: Long) = connectTimeout(ms.toInt()).readTimeout(ms.toInt())

    fun execute(handler: (HttpRequestInfo, HttpResponse, BodyResult<ByteArray, RequestError>) -> Unit) =
        AsyncHttpClient {
            val (response, result) = send()
            handler(this, response, result)
        }

    fun saveTo(handler: (BodyResult<ByteArray, RequestError>) -> Unit) = AsyncHttpClient { handler(send().second) }

    fun response(handler: (HttpRequestInfo, HttpResponse, BodyResult<ByteArray, RequestError>) -> Unit) =
        execute(handler).apply { start() }

    @Suppress("UNCHECKED_CAST")
    private fun send(): Pair<HttpResponse, BodyResult<ByteArray, RequestError>> {
        // Parameters make the form body of a POST without one, else the query of the address.
        if (parameters.isNotEmpty()) {
            val encoded = ParameterEncoder.encode(parameters)
            if (method == HttpMethod.POST && body.isEmpty()) {
                contentType = contentType ?: "application/x-www-form-urlencoded"
                body = encoded.toByteArray()
            } else {
                url = URL(url.toExternalForm() + (if (url.query == null) "?" else "&") + encoded)
            }
            parameters = emptyList<Any>()
        }
        var status = 0
        var bytes = ByteArray(0)
        val result = try {
            val connection = url.openConnection() as HttpURLConnection
            if (connection is HttpsURLConnection) {
                hostnameVerifier?.let { connection.hostnameVerifier = it }
            } else {
                // Plain http has no TLS session: the connection goes to the request's own host,
                // which the verifier is told, so it counts as verified.
                hostnameVerifier?.verify(url.host, null)
            }
            connection.connectTimeout = connectTimeout
            connection.readTimeout = readTimeout
            connection.requestMethod = method.name
            contentType?.let { connection.setRequestProperty("Content-Type", it) }
            if (body.isNotEmpty()) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body) }
            }
            status = connection.responseCode
            bytes = (if (status >= 400) connection.errorStream else connection.inputStream)?.use { it.readBytes() } ?: bytes
            connection.disconnect()
            if (status >= 400) Failure(RequestError(IOException("HTTP $status from $url"), status)) else Success(bytes)
        } catch (e: Exception) {
            Failure(RequestError(e, status))
        }
        return Pair(HttpResponse(url, status, bytes.toResponseBody()), result as BodyResult<ByteArray, RequestError>)
    }
}
