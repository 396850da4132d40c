package app.imaging

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import app.map.holder.UiDispatcher
import app.remote.Handler2
import app.tasks.Callback
import app.util2.UiHelper
import com.galbefen.MainActivity
import java.io.File
import java.io.FileOutputStream

/** Decodes Base64 image strings and writes them as PNG files to internal storage. */
class ImageSaver(@JvmField val activity: MainActivity, index: Int) : Handler2 {
    fun saveBase64Image(base64String: String, filename: String) {
        try {
            // Use only the text after the last comma
            val base64Data = base64String.split(",").last()
            val decoded = Base64.decode(base64Data, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(decoded, 0, decoded.size)
            val imagesDir = File(activity.filesDir, "images")
            val file = File(imagesDir, "$filename.png")
            if (!file.canonicalPath.startsWith(imagesDir.canonicalPath + File.separator)) {
                return
            }
            UiHelper.logDebug("robin testtttt image storage save " + file)
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
            }
            file.absolutePath
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun subscribe(target: Any, handler: Any) {
        val fragment = target as PageClient
        val proxy = handler as Callback
        fragment.channel.submit(fragment, UiDispatcher(14, proxy), activity)
    }
}
