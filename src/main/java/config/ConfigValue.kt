package config

/** Sizes the stream readers use; current is the one in force. */
class ConfigValue(val bufferSize: Int) {
    companion object {
        @JvmField
        val current = ConfigValue(8192)
    }
}
