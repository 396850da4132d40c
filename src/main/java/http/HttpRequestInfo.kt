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
import java.util.concurrent.Executor
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection

/**
 * One request: its method, address, parameters, content type, body and timeouts. [execute] and
 * [saveTo] prepare the call (started by the returned client), [response] starts it at once. The
 * handler runs on the callback executor (the main thread, as the app's callbacks that draw views
 * need); a status of 400 or more, or no answer, is a [RequestError].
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
    /** Headers sent with the request (name to value). */
    val headers = HashMap<String, String>()
    /** The request's progress listeners; [send] tells them when the body has gone and the answer has come. */
    val executionOptions = ExecutionOptions(Executor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) })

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

    fun header(values: Map<String, String>) = apply { headers.putAll(values) }

    fun requestProgress(listener: ProgressListener) = apply { executionOptions.requestProgress = listener }

    fun responseProgress(listener: ProgressListener) = apply { executionOptions.responseProgress = listener }

    fun body(bytes: ByteArray) = apply { body = bytes }

    fun execute(handler: (HttpRequestInfo, HttpResponse, BodyResult<ByteArray, RequestError>) -> Unit) =
        AsyncHttpClient {
            val (response, result) = send()
            executionOptions.callbackExecutor.execute { handler(this, response, result) }
        }

    fun saveTo(handler: (BodyResult<ByteArray, RequestError>) -> Unit) =
        AsyncHttpClient { send().second.let { executionOptions.callbackExecutor.execute { handler(it) } } }

    fun response(handler: (HttpRequestInfo, HttpResponse, BodyResult<ByteArray, RequestError>) -> Unit) =
        execute(handler).apply { start() }

    /** Sends the request on the calling thread and returns its answer. */
    @Suppress("UNCHECKED_CAST")
    fun send(): Pair<HttpResponse, BodyResult<ByteArray, RequestError>> {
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
        var headerFields: Map<String, List<String>> = emptyMap()
        var opened: HttpURLConnection? = null
        val result = try {
            val connection = url.openConnection() as HttpURLConnection
            opened = connection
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
            for ((name, value) in headers) connection.setRequestProperty(name, value)
            if (body.isNotEmpty()) {
                connection.doOutput = true
                connection.outputStream.use { it.write(body) }
                executionOptions.requestProgress.onProgress(body.size.toLong(), body.size.toLong())
            }
            status = connection.responseCode
            headerFields = connection.headerFields.filterKeys { it != null }
            bytes = (if (status >= 400) connection.errorStream else connection.inputStream)?.use { it.readBytes() } ?: bytes
            executionOptions.responseProgress.onProgress(bytes.size.toLong(), bytes.size.toLong())
            connection.disconnect()
            if (status >= 400) Failure(RequestError(IOException("HTTP $status from $url"), status)) else Success(bytes)
        } catch (e: Exception) {
            opened?.disconnect()
            Failure(RequestError(e, status))
        }
        return Pair(HttpResponse(url, status, bytes.toResponseBody(), headerFields), result as BodyResult<ByteArray, RequestError>)
    }
}
