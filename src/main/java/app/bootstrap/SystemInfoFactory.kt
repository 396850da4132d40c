/*
 * Builds a new system object on each invoke, either a codec list or file-system stats. The result
 * is typed Any, so callers must cast it to the type their kind produces.
 */
package app.bootstrap

import android.media.MediaCodecList
import android.os.Environment
import android.os.StatFs
import kotlin.jvm.internal.Lambda

class SystemInfoFactory(arity: Int, @JvmField val kind: Int) : Lambda<Any>(arity), Function0<Any> {
    override fun invoke(): Any {
        // kind 0 builds the full codec list, any other kind the stats of the system partition
        val result: Any
        when (kind) {
            0 -> result = MediaCodecList(1)
            else -> {
                val rootDirectory = Environment.getRootDirectory()
                result = StatFs(rootDirectory.absolutePath)
            }
        }

        return result
    }

    /**
     * statFsFactory uses kind 1 and mediaCodecFactory uses kind 0, which matches the objects their
     * names describe.
     */
    companion object {
        @JvmField
        val statFsFactory = SystemInfoFactory(0, 1)

        @JvmField
        val mediaCodecFactory = SystemInfoFactory(0, 0)
    }

}
