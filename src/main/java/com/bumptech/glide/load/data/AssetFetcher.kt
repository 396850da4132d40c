package com.bumptech.glide.load.data

import android.content.res.AssetFileDescriptor
import android.content.res.AssetManager
import java.io.Closeable
import java.io.InputStream

/** Loads an asset by path: kind 1 as a stream, otherwise as a file descriptor. */
class AssetFetcher(assetManager: AssetManager, assetPath: String, private val kind: Int) : AssetPathFetcher<Any>(assetManager, assetPath) {
    override fun loadResource(assetManager: AssetManager, path: String): Any =
        if (kind == 1) assetManager.open(path) else assetManager.openFd(path)

    override fun close(data: Any) {
        (data as Closeable).close()
    }

    @Suppress("UNCHECKED_CAST")
    override fun getDataClass(): Class<Any> =
        (if (kind == 1) InputStream::class.java else AssetFileDescriptor::class.java) as Class<Any>
}
