package messages

import java.io.OutputStream

/** A message that writes its encoded form to a stream. */
interface Message {
    fun writeTo(out: OutputStream)
}
