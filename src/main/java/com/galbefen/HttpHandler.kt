package com.galbefen

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.Toast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking HTTP calls of the legacy async tasks (run off the main thread). Files are saved under
 * Common.FOLDER_PATH + the relative path given. A failed call gives "" and, when the handler was
 * made with a context and showErrMsg, a toast with the error.
 */
class HttpHandler(private val context: Context?, private val showErrMsg: Boolean) {

    constructor() : this(null, false)

    /** GETs url and gives the body as text. */
    fun httpGetHandler(url: String): String = try {
        String(fetch(url), Charsets.UTF_8)
    } catch (e: Exception) {
        fail(url, e)
        ""
    }

    /** GETs url, saves the body to filePath and gives it as text. */
    fun xmlGetHandler(url: String, filePath: String): String = try {
        val body = fetch(url)
        save(body, filePath)
        String(body, Charsets.UTF_8)
    } catch (e: Exception) {
        fail(url, e)
        ""
    }

    /** params: url, file path. */
    fun xmlGetHandler(params: Array<String>): String = xmlGetHandler(params[0], params[1])

    /** Downloads an image from url to filePath; gives filePath, or "" on failure. */
    fun httpDownloadImage(url: String, filePath: String, params: String?, className: String?): String = try {
        save(fetch(url), filePath)
        filePath
    } catch (e: Exception) {
        fail(url, e)
        ""
    }

    /** params: url, file path. */
    fun httpDownloadImage(params: Array<String>): String = httpDownloadImage(params[0], params[1], null, null)

    /** params: url, file path. */
    fun httpDownloadFileHandler(params: Array<String>): String = httpDownloadImage(params[0], params[1], null, null)

    private fun fetch(url: String): ByteArray {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.connectTimeout = 15000
        connection.readTimeout = 30000
        try {
            if (connection.responseCode !in 200..299) throw java.io.IOException("HTTP " + connection.responseCode)
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }

    private fun save(body: ByteArray, filePath: String) {
        val file = File(Common.FOLDER_PATH + filePath)
        file.parentFile?.mkdirs()
        file.writeBytes(body)
    }

    private fun fail(url: String, e: Exception) {
        Log.e("HttpHandler", "$url: $e")
        val c = context ?: return
        if (showErrMsg) {
            Handler(Looper.getMainLooper()).post { Toast.makeText(c, e.toString(), Toast.LENGTH_SHORT).show() }
        }
    }
}
