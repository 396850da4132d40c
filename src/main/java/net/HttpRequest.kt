package net

import android.content.ClipDescription
import android.net.Uri
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * A GET request of a settings endpoint with query parameters and headers ([execute] answers with
 * the code and body). Built from a content uri, description and link uri it holds content a
 * keyboard inserts below API 25 instead.
 */
class HttpRequest private constructor(
    val url: String,
    val queryParams: Map<String, String>,
    val contentUri: Uri?,
    val description: ClipDescription?,
    val linkUri: Uri?,
    val flags: Int
) {
    val headers: MutableMap<String, String> = HashMap()

    constructor(url: String, queryParams: Map<String, String>) : this(url, queryParams, null, null, null, 0)
    constructor(contentUri: Uri?, description: ClipDescription?, linkUri: Uri?, flags: Int) :
        this("", emptyMap(), contentUri, description, linkUri, flags)

    class Response(val code: Int, val body: String?)

    fun execute(): Response {
        val query = queryParams.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        val target = if (query.isEmpty()) url else "$url?$query"
        val connection = URL(target).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            connection.connectTimeout = 10000
            connection.readTimeout = 10000
            for ((key, value) in headers) connection.setRequestProperty(key, value)
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val body = stream?.bufferedReader()?.use { it.readText() }
            return Response(code, body)
        } finally {
            connection.disconnect()
        }
    }
}
