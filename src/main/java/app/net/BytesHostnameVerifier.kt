/*
 * Hostname check for a byte-body request: it allows the TLS session only when the name matches the
 * request URL's host and the platform's default verifier accepts the session. On rejection the
 * callback gets an empty byte array; on success the shared verified flag is set.
 */
package app.net

import kotlin.jvm.internal.Ref
import java.net.URL
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

internal class BytesHostnameVerifier(
    val request: HttpRequest,
    val callback: Function1<ByteArray, Unit>,
    val verified: Ref.BooleanRef,
) : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession?): Boolean {
        val host: String = URL(request.url).host
        var shouldAllow: Boolean
        var result: ByteArray
        // The host must match the request and the certificate must be valid for it
        if (!hostname.equals(host) || session != null && !HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
            result = "".toByteArray(Charsets.UTF_8)
            callback.invoke(result)
            shouldAllow = false
        } else {
            verified.element = true
            shouldAllow = true
        }
        return shouldAllow
    }
}
