package encoding

/** Turns bytes into text and back. */
interface StringCodec {
    fun encode(bs: ByteArray): String

    fun decode(str: String): ByteArray
}
