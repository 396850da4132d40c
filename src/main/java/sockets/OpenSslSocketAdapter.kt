package sockets

import tls.adapter.TlsSocketAdapter
import java.lang.reflect.Method
import javax.net.ssl.SSLSocket

/** TLS settings on the sockets of an OpenSSLSocketImpl class, through its methods found by reflection. */
class OpenSslSocketAdapter(private val socketClass: Class<*>) : TlsSocketAdapter {
    private val setUseSessionTickets: Method = socketClass.getDeclaredMethod("setUseSessionTickets", Boolean::class.javaPrimitiveType)
    private val setHostname: Method = socketClass.getMethod("setHostname", String::class.java)
    private val getAlpnSelectedProtocol: Method = socketClass.getMethod("getAlpnSelectedProtocol")
    private val setAlpnProtocols: Method = socketClass.getMethod("setAlpnProtocols", ByteArray::class.java)

    override fun isSupportedSocket(sslSocket: SSLSocket): Boolean = socketClass.isInstance(sslSocket)

    override fun supportsTlsExtensions(): Boolean = true

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        if (!isSupportedSocket(sslSocket)) return null
        val alpnResult = getAlpnSelectedProtocol.invoke(sslSocket) as ByteArray?
        return alpnResult?.let { String(it, Charsets.UTF_8) }
    }

    override fun configureTls(sslSocket: SSLSocket, hostname: String?, protocols: List<*>) {
        if (!isSupportedSocket(sslSocket)) return
        setUseSessionTickets.invoke(sslSocket, true)
        if (hostname != null) {
            setHostname.invoke(sslSocket, hostname)
        }
        // ALPN wants each protocol name prefixed by its length.
        val out = java.io.ByteArrayOutputStream()
        for (protocol in protocols) {
            val name = protocol.toString()
            if (name == "http/1.0") continue
            out.write(name.length)
            out.write(name.toByteArray(Charsets.UTF_8))
        }
        setAlpnProtocols.invoke(sslSocket, out.toByteArray())
    }
}
