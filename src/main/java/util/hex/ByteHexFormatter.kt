package util.hex

class ByteHexFormatter : Function1<Byte, String> {
   /**
    * Formats a byte as two lowercase hex digits, so -1 gives "ff".
    */
   override fun invoke(value: Byte): String = String.format("%02x", value)

    companion object {
        val INSTANCE = ByteHexFormatter()
    }
}
