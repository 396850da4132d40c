/*
 * Text-body counterpart of BytesHostnameVerifier: the session is allowed only when the name equals
 * the request URL's host and the default verifier accepts it. Rejection sends an empty string to
 * the callback; success sets the shared verified flag.
 */
package app.net

import kotlin.jvm.internal.Ref
import java.net.URL
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

internal class StringHostnameVerifier(
    val request: HttpRequest,
    val callback: Function1<String, Unit>,
    val verified: Ref.BooleanRef,
) : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession?): Boolean {
        // Throws MalformedURLException if request.url is not a valid URL.
        val host: String = URL(request.url).host
        var shouldAllow: Boolean
        // The host must match the request and the certificate must be valid for it
        if (!hostname.equals(host) || session != null && !HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
            callback.invoke("")
            shouldAllow = false
        } else {
            verified.element = true
            shouldAllow = true
        }
        return shouldAllow
    }
}
