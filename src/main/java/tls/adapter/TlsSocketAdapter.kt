package tls.adapter

import javax.net.ssl.SSLSocket

/** Configures TLS on the SSL sockets of one implementation and reads back the negotiated protocol. */
interface TlsSocketAdapter {
    fun isSupportedSocket(sslSocket: SSLSocket): Boolean

    fun supportsTlsExtensions(): Boolean

    /** The application protocol chosen by ALPN, or null. */
    fun getSelectedProtocol(sslSocket: SSLSocket): String?

    fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<*>)
}
