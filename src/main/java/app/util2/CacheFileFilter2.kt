/*
 * Accepts only regular files whose names start with checkList[index] and end with "cacheFile.txt".
 */
package app.util2

import java.io.File
import java.io.FileFilter

class CacheFileFilter2(val checkList: Array<String>, val index: Int) : FileFilter {
    override fun accept(f: File): Boolean {
        return f.isFile && f.getName().startsWith(checkList[index]) && f.getName().endsWith("cacheFile.txt")
    }
}
