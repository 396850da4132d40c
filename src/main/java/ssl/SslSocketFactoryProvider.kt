package ssl

import android.content.Context
import config.TlsConfigDefaults
import java.net.InetAddress
import java.net.Socket
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

/** Makes socket factories whose sockets trust the platform store and use only the allowed protocols. */
object SslSocketFactoryProvider {
    @JvmStatic
    fun create(context: Context, config: TlsConfigDefaults): SSLSocketFactory {
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(CertificateTrustManager(context)), null)
        return Restricted(sslContext.socketFactory, config.protocols)
    }

    private class Restricted(private val base: SSLSocketFactory, private val protocols: Array<String>) : SSLSocketFactory() {
        private fun limit(socket: Socket): Socket {
            if (socket is SSLSocket) {
                val allowed = socket.supportedProtocols.filter { it in protocols }
                if (allowed.isNotEmpty()) socket.enabledProtocols = allowed.toTypedArray()
            }
            return socket
        }

        override fun getDefaultCipherSuites(): Array<String> = base.defaultCipherSuites
        override fun getSupportedCipherSuites(): Array<String> = base.supportedCipherSuites
        override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean) = limit(base.createSocket(s, host, port, autoClose))
        override fun createSocket(host: String, port: Int) = limit(base.createSocket(host, port))
        override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int) = limit(base.createSocket(host, port, localHost, localPort))
        override fun createSocket(host: InetAddress, port: Int) = limit(base.createSocket(host, port))
        override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int) = limit(base.createSocket(address, port, localAddress, localPort))
    }
}
