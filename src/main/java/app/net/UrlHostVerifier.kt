package app.net

import app.torrovio.ApiCallbackHandler
import java.net.URL
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession
import kotlin.jvm.internal.Ref

class UrlHostVerifier(private val apiRequest : HttpRequest, private val callback: ApiCallbackHandler, private val succeeded: Ref.BooleanRef) : HostnameVerifier {
    override fun verify(hostname: String?, session: SSLSession?): Boolean {
        // The host is parsed from the request URL on each check and compared as an exact string.
        if (hostname != URL(apiRequest.url).host || session != null && !HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
            // Only the request's own host, with a certificate valid for it on a TLS session, is accepted; otherwise an empty result is reported
            callback("")
            return false
        } else {
            // The response handler forwards a body only after this flag is set.
            succeeded.element = true
            return true
        }
    }
}
