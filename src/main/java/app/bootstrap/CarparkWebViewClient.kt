package app.bootstrap

import android.media.MediaCodecList
import android.os.Environment
import android.os.StatFs

/** Providers of the platform objects of the device-info bundle that need no context. */
object CarparkWebViewClient {
    /** Space figures of the data partition. */
    @JvmField
    val statFsProvider: () -> Any? = { StatFs(Environment.getDataDirectory().path) }

    /** Every codec the device has. */
    @JvmField
    val codecListProvider: () -> Any? = { MediaCodecList(MediaCodecList.ALL_CODECS) }
}
