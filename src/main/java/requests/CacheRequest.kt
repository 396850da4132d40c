package requests

import android.media.MediaDrm
import java.security.MessageDigest
import java.util.UUID

/**
 * The clock a cached settings request is stamped with (wall-clock milliseconds); kind is the
 * caller's request kind.
 */
class CacheRequest(@JvmField val kind: Int) {
    fun getCurrentTimeMillis(): Long = System.currentTimeMillis()

    // region kind 13, the DRM id of the device-id signals
    /** The SHA-256 in hex of the Widevine DRM's device-unique id; null when the device has no Widevine. */
    fun mediaDrmId(): String? {
        val drm = try {
            MediaDrm(UUID(-0x121074568629b532L, -0x5c37d8232ae2de13L))
        } catch (e: Exception) {
            return null
        }
        try {
            val id = drm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID)
            return MessageDigest.getInstance("SHA-256").digest(id).joinToString("") { "%02x".format(it) }
        } finally {
            drm.close()
        }
    }
    // endregion
}
