/*
 * Writes a successful byte body to fileName inside the app-private directory dirName, then hands
 * the bytes to the callback if notifyOnSuccess is set. Error results are ignored: nothing is
 * written and the callback is not called.
 */
package app.net

import android.content.Context
import http.RequestError
import result.BodyResult
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref

internal class FileSaver(
    val context: Context,
    val dirName: String,
    val fileName: String,
    val callback: Function1<ByteArray, Unit>,
    val notifyOnSuccess: Ref.BooleanRef,
) : Function1<BodyResult<ByteArray, RequestError>, Unit> {
    override fun invoke(p1: BodyResult<ByteArray, RequestError>) {
        val bytes: ByteArray? = p1.component1()
        val error: RequestError? = p1.component2()
        if (bytes != null) {
            // Mode 0 is MODE_PRIVATE; getDir itself creates the directory when absent.
            val dir = context.getDir(dirName, 0)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // Any existing file is overwritten, and use closes the stream even if write throws.
            FileOutputStream(File(dir, fileName)).use { out ->
                out.write(bytes)
            }
            if (notifyOnSuccess.element) {
                callback.invoke(bytes)
            }
        }
    }
}
