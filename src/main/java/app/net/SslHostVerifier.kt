package app.net

import java.net.URL
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import kotlin.jvm.internal.Ref

class SslHostVerifier(private val apiRequest : HttpRequest, private val callback: (ByteArray) -> Unit, private val succeeded: Ref.BooleanRef) : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        // The host is parsed from the request URL on each check and compared as an exact string.
        if (hostname != URL(apiRequest.url).host || session != null && !HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
            // Only the request's own host, with a certificate valid for it on a TLS session, is accepted; otherwise an empty result is reported
            callback("".toByteArray())
            return false
        } else {
            // Read by the response callback before any body is delivered.
            succeeded.element = true
            return true
        }
    }
}
