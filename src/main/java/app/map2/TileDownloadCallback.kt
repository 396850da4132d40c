/*
 * Handles the result of one tile request by writing the downloaded bytes or the view's sea bytes
 * to the tile file, or by queueing the tile again for another try. Retries are counted per key in
 * view.markerCache, up to three, and the shared retried flag records that a retry was queued.
 * After handling, it posts a BackgroundTask on the main looper and passes an existing file to the
 * view as a decoded bitmap. At the end it removes the key from the download queue and from the
 * in-flight URLs.
 */
package app.map2

import android.os.Handler
import android.os.Looper
import app.network.ApiError
import app.tasks2.BackgroundTask
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.map.MwyMapView
import java.io.File
import java.io.FileOutputStream
import kotlin.jvm.internal.Ref
import result.BodyResult

class TileDownloadCallback(
    private val key: String,
    private val view: MwyMapView,
    private val file: File,
    private val retried: Ref.BooleanRef,
    private val tileX: Int,
    private val tileY: Int,
    private val tileZoom: Int,
    private val params: Map<String, String>
): (BodyResult<*, *>) -> Unit {
    override fun invoke(result: BodyResult<*, *>) {
        Helpers.appendAndLog(StringBuilder("[noAdjustMap] request callback "), key)
        try {
            // The count is decremented before anything that can throw, so it drops for every
            // result.
            view.updateDownloadCount(-1)
            val bytes = result.value() as ByteArray?
            val error = result.error() as ApiError?
            UiHelper.logDebug("[noAdjustMap] request callback bytes: $bytes | error: $error")
            if (bytes != null) {
                // An empty body is retried while the count is 0, 1 or 2. Once it reaches 3, the
                // sea bytes are written, so the tile ends as a placeholder file.
                if (bytes.size <= 0) {
                    val retryCount = view.markerCache.get(key)!!
                    if (retryCount < 3) {
                        view.markerCache.put(key, retryCount + 1)
                        retried.element = true
                    } else {
                        val stream: FileOutputStream = FileOutputStream(file)
                        stream.use { it.write(view.getSeaByteArray()) }
                    }
                } else {
                    val stream: FileOutputStream = FileOutputStream(file)
                    stream.use { it.write(bytes) }
                }
            } else if (error != null) {
                // a 404 body means there is no tile here, so the sea tile is stored instead
                if (!String(error.response.body.bytes(), Charsets.UTF_8).contains("404")) {
                    // Other errors use the same limit, but when the count reaches 3 nothing is
                    // written and retried stays as it was.
                    val retryCount = view.markerCache.get(key)!!
                    if (retryCount < 3) {
                        view.markerCache.put(key, retryCount + 1)
                        retried.element = true
                    }
                } else {
                    UiHelper.logDebug(
                        "downloadTileGolog ${tileX}_${tileY}_${tileZoom}, ${file.toURI()}"
                    )
                    val stream: FileOutputStream = FileOutputStream(file)
                    stream.use { it.write(view.getSeaByteArray()) }
                }
            }
            UiHelper.logDebug("[noAdjustMap] downloadTileGo ondrawCounter: ${++view.drawCount}")
            val handler = Handler(Looper.getMainLooper())
            // Posted on the main looper with a 1 ms delay whether or not a retry was queued.
            handler.postDelayed(BackgroundTask(1, view, params), 1L)
            // retried is set only when another try is queued. Otherwise the file, if one exists, is
            // decoded and handed to the view.
            if (!retried.element) {
                val path: String = file.toString()
                if (file.exists()) {
                    MwyMapView.onTileLoaded(view, params, tileY, tileZoom, tileX, MwyMapView.loadTileBitmap(view, path))
                }
            } else {
                // The same key, file and coordinates go back into the queue and the tile info map
                // for the next try.
                view.manageDownloadQueue("add", Pair(key, file))
                val map = view.tileInfoMap
                val tilePair = Pair(key, file)
                map.put(tilePair, Triple(tileX, tileY, tileZoom))
            }
        } catch (e: Exception) {
            // Errors such as a missing retry count, a failed cast or a failed write are logged
            // here, and the cleanup below still runs.
            Helpers.logException("[noAdjustMap] Error = ", e)
        }
        // Runs after both normal handling and a caught exception.
        view.manageDownloadQueue("remove", Pair(key, file))
        view.manageInFlightUrls("remove", key)
    }
}
