package encoders

import messages.Message
import java.io.IOException
import java.io.OutputStream

/** Encodes messages to streams; [ENCODER] is the shared one. */
class EncoderHolder private constructor() {
    @Throws(IOException::class)
    fun encode(message: Message, out: OutputStream) {
        message.writeTo(out)
    }

    companion object {
        @JvmField
        val ENCODER = EncoderHolder()
    }
}
