package connection

import okhttp3.Handshake

/** A connection's TLS handshake, set once the connection is made. */
class HandshakeHolder {
    var handshake: Handshake? = null
}
