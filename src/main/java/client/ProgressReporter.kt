package client

import http.NetworkClient
import java.io.InterruptedIOException
import java.net.HttpURLConnection

/**
 * Called after each progress report of a transfer: a transfer whose thread was interrupted
 * (the request was cancelled) is stopped here by closing its connection.
 */
object ProgressReporter {
    @JvmStatic
    fun report(client: NetworkClient, connection: HttpURLConnection?) {
        if (Thread.currentThread().isInterrupted) {
            connection?.disconnect()
            throw InterruptedIOException("The request was cancelled")
        }
    }
}
