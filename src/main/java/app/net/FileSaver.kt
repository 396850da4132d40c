package app.net

import android.content.Context
import t4.m_2
import result.d_2
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref

/**
 * Writes downloaded bytes to fileName in the app's private directory dirName. Any existing file is
 * overwritten.
 */
internal class FileSaver(
    val context: Context,
    val dirName: String,
    val fileName: String,
    val callback: Function1<Any, Unit>,
    val notifyOnSuccess: Ref.BooleanRef,
) : Function1<d_2<ByteArray, m_2>, Unit> {
    override fun invoke(p1: d_2<ByteArray, m_2>) {
        val bytes: ByteArray? = p1.a()
        val error: m_2? = p1.b()
        // A null body writes nothing and calls nothing. The error is not reported.
        if (bytes != null) {
            val dir = context.getDir(dirName, 0)
            if (!dir.exists()) {
                dir.mkdirs()
            }
            val out = FileOutputStream(File(dir, fileName))
            out.write(bytes)
            out.close()
            if (notifyOnSuccess.element) {
                callback.invoke(bytes)
            }
        }
    }
}
