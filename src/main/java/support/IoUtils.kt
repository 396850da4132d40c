package support

import android.util.Log
import java.io.Closeable
import java.io.InputStream

/** Reading a stream to text and closing streams with the failure logged, not thrown. */
object IoUtils {
    @JvmStatic
    fun readText(stream: InputStream): String = stream.bufferedReader(Charsets.UTF_8).readText()

    @JvmStatic
    fun closeLogging(closeable: Closeable?, message: String) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (e: Exception) {
            Log.e("IoUtils", message, e)
        }
    }
}
