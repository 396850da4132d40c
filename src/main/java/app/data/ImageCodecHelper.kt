// FrameworkSQLiteOpenHelper is internal to the sqlite library: reached in its library role.
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER")

package app.data

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import com.bumptech.glide.load.EncodeStrategy
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.ResourceEncoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.util.ByteBufferUtil
import com.google.firebase.crashlytics.internal.common.CurrentTimeProvider
import com.google.firebase.crashlytics.internal.settings.Settings
import keystore.KeyStoreConfig
import keystoreerror.KeyStoreException
import app.base.AppLogger
import events.EventSink
import report.Reporter
import s8.SettingsParser
import trace.StackTraceFilter
import ucserror.CryptoException
import cipher.CipherAlgorithm
import cipher.CipherResult
import cipherbuilder.CipherBuilder
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import okhttp3.internal.http2.ImageLoadListener
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Arrays

/**
 * Implements several unrelated library callbacks on one class. State used across instances sits in
 * the companion object, and decrypt reads keyConfig from there.
 */
class ImageCodecHelper() : StackTraceFilter, Authenticator, ImageLoadListener, ResourceEncoder<GifDrawable>,
    SettingsParser, EventSink, SupportSQLiteOpenHelper.Factory, Reporter {
    constructor(view: View) : this()

    /**
     * Runs under the companion lock, so callers on different threads take turns on the shared
     * keyConfig. keyConfig must be set first, because the !! throws NullPointerException while it
     * is null. Only KeyStoreException is turned into CryptoException, with its message kept, and
     * other failures pass through, including a ClassCastException if build() returns anything but
     * a CipherResult.
     */
    @Throws(CryptoException::class)
    fun decrypt(data: ByteArray): ByteArray {
        synchronized(lock) {
            try {
                val decryptHandler = CipherBuilder(keyConfig!!.keyStore)
                decryptHandler.algorithm = CipherAlgorithm.RSA_OAEP
                decryptHandler.withAlias("ucs_alias_rootKey")
                return (decryptHandler.build() as CipherResult)
                    .getDecryptHandler().from(data).to()
            } catch (e: KeyStoreException) {
                AppLogger.e("KeyStoreManager", "doDecrypt failed, " + e.message)
                throw CryptoException("doDecrypt failed , exception " + e.message)
            }
        }
    }

    // Collapses repeating cycles of frames, keeping at most ten occurrences of each cycle.
    override fun filterStackTrace(stackTrace: Array<StackTraceElement>): Array<StackTraceElement> {
        // Holds the latest index at which each frame was reached by the loop; frames skipped
        // inside a matched cycle are not recorded.
        val stackMap = HashMap<StackTraceElement, Int>()
        // Same size as the input, and only its first j slots are kept at the end.
        var stackResult = stackTrace.copyOf()

        var i = 0
        var j = 0
        // Occurrences of the current cycle already in the output; the first occurrence is written
        // as ordinary frames, so counting starts at 1.
        var cycleCount = 1
        while (i < stackTrace.size) {
            val element = stackTrace[i]
            val exist = stackMap[element]
            var stillExec = false
            var skip = 0

            if (exist != null) {
                val lastIdx = exist
                val cycleLength = i - lastIdx
                // The possible repeat must fit in the rest of the trace, or the frame is kept as
                // an ordinary one.
                if (i + cycleLength <= stackTrace.size) {
                    var isStackReseted = true
                    // Compares the earlier run [lastIdx, i) with the run of the same length
                    // starting at i.
                    for (k in 0 until cycleLength) {
                        if (stackTrace[lastIdx + k] != stackTrace[i + k]) {
                            isStackReseted = false
                            break
                        }
                    }
                    stillExec = isStackReseted
                    if (stillExec) {
                        if (cycleCount < 10) {
                            System.arraycopy(stackTrace, i, stackResult, j, cycleLength)
                            j += cycleLength
                            cycleCount++
                        }
                        // Example: for A B A B A B, at i=2 A was last seen at 0, so cycleLength is
                        // 2. The runs match, so A B is copied (j goes from 2 to 4, cycleCount to
                        // 2) and i jumps by skip+1 to 4, where the same happens again.
                        skip = cycleLength - 1
                    }
                }
            }
            if (!stillExec) {
                stackResult[j++] = stackTrace[i]
                // Any frame outside a matched cycle ends the current run of repeats.
                cycleCount = 1
            }
            stackMap[element] = i
            i += skip + 1
        }
        stackResult = Arrays.copyOf(stackResult, j)
        // When nothing was dropped, the original array is returned rather than the copy.
        return if (j < stackTrace.size) stackResult else stackTrace
    }

    /**
     * Returning null tells OkHttp not to retry with credentials, so the challenge response reaches
     * the caller as it is.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        return null
    }

    companion object {
        val instance = ImageCodecHelper()
        val lock = Any()
        var keyConfig: KeyStoreConfig? = null

        fun buildCacheConfig(request: CurrentTimeProvider): Settings {
            val engine = Settings.SessionData(8, 4)
            val options = Settings.FeatureFlagData(true, false, false)
            // Expiry is one hour (3,600,000 ms) after the current wall-clock time.
            val updatedAt = System.currentTimeMillis() + 3600000
            // The library's record also takes the settings version (0) and the cache duration (3600 s).
            return Settings(updatedAt, engine, options, 0, 3600, 10.0, 1.2, 60)
        }
    }

    override fun onBitmapReady(bitmap: Bitmap, pool: BitmapPool) { }

    /**
     * Builds the framework helper straight from the configuration's name, callback,
     * no-backup-directory flag and data-loss-on-recovery flag, in that order.
     */
    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val source = configuration.name
        val cache = configuration.callback
        val context: Context = configuration.context
        val lowPriority = configuration.useNoBackupDirectory
        val isPartial = configuration.allowDataLossOnRecovery
        return FrameworkSQLiteOpenHelper(context, source, cache, lowPriority, isPartial)
    }

    override fun parseSettings(request: CurrentTimeProvider, json: JSONObject): Settings {
        // Every call yields the settings from buildCacheConfig, whatever the JSON holds.
        return buildCacheConfig(request)
    }

    override fun onResourceReady(resource: Any) {
        // Only a type check: it throws ClassCastException when resource is not a Resource.
        resource as Resource<*>
    }

    override fun onRecycle() {  }
    override fun onStop() {  }

    /**
     * Writes the GIF's bytes to file and returns true only when ByteBufferUtil.toFile finishes. An
     * IOException is logged, only if WARN is loggable for the tag, and reported as false.
     */
    override fun encode(
        data: Resource<GifDrawable>,
        file: File,
        options: Options
    ): Boolean {
        val drawable = data.get()
        var success: Boolean
        try {
            // The drawable's buffer is the decoder's data through asReadOnlyBuffer: it shares the bytes
            // but has its own position, so writing does not move the decoder's buffer.
            val buffer: ByteBuffer = drawable.buffer
            ByteBufferUtil.toFile(buffer, file)
            success = true
        } catch (e: IOException) {
            if (Log.isLoggable("GifEncoder", Log.WARN)) {
                Log.w("GifEncoder", "Failed to encode GIF drawable data", e)
            }
            success = false
        }
        return success
    }

    override fun getEncodeStrategy(options: Options): EncodeStrategy {
        // SOURCE makes Glide cache the original data, which fits encode writing the GIF's own
        // bytes.
        return EncodeStrategy.SOURCE
    }

}
