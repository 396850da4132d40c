package tls.adapter

import javax.net.ssl.SSLSocket

class DelegatingSocketAdapter(
    val socketAdapterFactory: TlsSocketAdapterFactory
) : TlsSocketAdapter {
    var delegate: TlsSocketAdapter? = null

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        return resolveDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
    }

    override fun isSupportedSocket(sslSocket: SSLSocket): Boolean = socketAdapterFactory.matchesSocket(sslSocket)

    override fun supportsTlsExtensions(): Boolean = true

    override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<*>) {
        resolveDelegate(sslSocket)?.configureTls(sslSocket, hostname, protocols)
    }

    @Synchronized
    fun resolveDelegate(socket: SSLSocket): TlsSocketAdapter? {
        if (delegate == null && socketAdapterFactory.matchesSocket(socket)) {
            delegate = socketAdapterFactory.create(socket)
        }
        return delegate
    }
}
