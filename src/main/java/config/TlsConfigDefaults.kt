package config

/** The TLS settings of the app's own connections: the protocol versions allowed. */
class TlsConfigDefaults private constructor(val protocols: Array<String>) {
    companion object {
        private val DEFAULT = TlsConfigDefaults(arrayOf("TLSv1.3", "TLSv1.2"))

        @JvmStatic
        fun getDefault(): TlsConfigDefaults = DEFAULT
    }
}
