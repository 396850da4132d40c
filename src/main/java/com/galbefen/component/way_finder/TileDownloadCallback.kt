/*
 * Handles the outcome of one tile download. Non-empty bytes are written to the tile file, and an
 * empty response is replaced by the sea drawable encoded as PNG. In both cases the file is then
 * decoded and passed to the optional callback with the tile's coordinates and zoom. Otherwise a
 * non-null second value is logged unless its b() is true, and any exception along the way is only
 * logged.
 */
package com.galbefen.component.way_finder

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.common.Logger
import com.galbefen.R
import d.c.a.a.b.l
import d.c.a.b.a_2
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Persists downloaded tile data and passes the decoded bitmap to the callback.
 */
class TileDownloadCallback(
    private val file: File,
    private val view: WayFinderMapView,
    private val callback: ((Int, Int, Int, Bitmap) -> Unit)?,
    private val tileX: Int,
    private val tileY: Int,
    private val zoom: Int
) : (a_2<ByteArray, out l>) -> Unit {
    override fun invoke(result: a_2<ByteArray, out l>) {
        try {
            val data = result.a()
            val error = result.b()
            if (data != null) {
                if (data.isNotEmpty()) {
                    val fileOutputStream = FileOutputStream(file)
                    // use closes the stream even when the write throws.
                    fileOutputStream.use { it.write(data) }
                } else {
                    // Empty tile: store the sea image instead.
                    val baos = ByteArrayOutputStream()
                    val bitmap = BitmapFactory.decodeResource(view.context.resources, R.drawable.sea)
                    // PNG is lossless, so the quality argument of 0 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos)
                    val byteArray = baos.toByteArray()
                    val fileOutputStream = FileOutputStream(file)
                    fileOutputStream.use { it.write(byteArray) }
                }
                // The bitmap is read back from the written file rather than taken from data in
                // memory.
                callback?.invoke(tileX, tileY, zoom, view.decodeBitmap(file.toString()))
            } else if (error != null) {
                if (!error.b()) {
                    Logger.Companion.log("Map Engine", error.toString())
                }
            }
        } catch (e: Exception) {
            Logger.Companion.log("Map Engine", "Error = $e")
        }
    }
}
