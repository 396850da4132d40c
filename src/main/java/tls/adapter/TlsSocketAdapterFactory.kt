package tls.adapter

import javax.net.ssl.SSLSocket

/** Makes a [TlsSocketAdapter] for the sockets it recognises. */
interface TlsSocketAdapterFactory {
    fun matchesSocket(sslSocket: SSLSocket): Boolean

    fun create(sslSocket: SSLSocket): TlsSocketAdapter
}
