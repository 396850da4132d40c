package app.net

import kotlin.jvm.internal.Ref
import t4.e0_2
import t4.m_2
import t4.z_2
import result.d_2

/**
 * Decodes the response body as UTF-8 and hands the String to callback.
 */
internal class ResponseStringHandler(
    val callback: Function1<Any, Unit>,
    val verified: Ref.BooleanRef,
) : Function3<z_2, e0_2, d_2<ByteArray, m_2>, Unit> {
    override fun invoke(requestInfo: z_2, response: e0_2, result: d_2<ByteArray, m_2>) {
        val bytes: ByteArray? = result.a()
        val error = result.b()
        // Only deliver the body once the host name has been verified
        if (bytes != null && verified.element) {
            val string = String(bytes, Charsets.UTF_8)
            callback.invoke(string)
        }
    }
}
