package storage

import android.content.Context
import java.io.File

/** The folder of an app's private files that caches are written to. */
class FileStore(context: Context) {
    val filesDir: File = context.filesDir
}
