package http

import java.net.URL
import javax.net.ssl.HostnameVerifier

/** Makes the app's requests, each checking the host of its connection with the verifier set here. */
class ConfigValue {
    private var hostnameVerifier: HostnameVerifier? = null

    fun setErrorHandler(verifier: HostnameVerifier) {
        hostnameVerifier = verifier
    }

    fun newGet(url: String, parameters: List<*>?) = HttpRequestInfo(HttpMethod.GET, URL(url), parameters.orEmpty(), hostnameVerifier)

    fun newPost(url: String, parameters: List<*>?) = HttpRequestInfo(HttpMethod.POST, URL(url), parameters.orEmpty(), hostnameVerifier)

    /** A request of any method for [url]. */
    fun request(method: HttpMethod, url: String) = HttpRequestInfo(method, URL(url), emptyList<Any>(), hostnameVerifier)

    /** A GET request for [path]. */
    fun request(path: String, parameters: List<*>?) = newGet(path, parameters)

    companion object {
        @JvmField val instance = ConfigValue()
    }
}
