/*
 * Accepts regular files named with the prefix, an underscore, then anything ending in
 * cacheFile.txt. For prefix news, news_2cacheFile.txt passes.
 */
package app.util2

import java.io.File
import java.io.FileFilter

class CacheFileFilter(private val fileName: String) : FileFilter {
    override fun accept(pathname: File): Boolean {
        return pathname.isFile && pathname.name.startsWith("${fileName}_") && pathname.name.endsWith("cacheFile.txt")
    }
}
