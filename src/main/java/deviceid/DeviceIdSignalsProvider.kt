package deviceid

import androidx.lifecycle.JobLambda
import app.idresults.AndroidIdResult
import app.idresults.GsfIdResult
import app.idresults.IdResult
import app.idresults.MediaDrmIdResult
import identifiers.AndroidIdProvider
import identifiers.GsfIdProvider
import requests.CacheRequest

/**
 * The device's three identifiers, each read once on first use; a read that throws rethrows on
 * every use. [deviceIdSource] is the identifier the device id is taken from.
 */
class DeviceIdSignalsProvider(
    val gsfIdProvider: GsfIdProvider,
    val androidIdProvider: AndroidIdProvider,
    val mediaDrmIdProvider: CacheRequest
) {
    val lazyGsfId: Lazy<Any?> = lazy { GsfIdResult((JobLambda(7, gsfIdProvider).invoke() as String?).orEmpty()) }
    val lazyAndroidId: Lazy<Any?> = lazy { AndroidIdResult(JobLambda(6, androidIdProvider).invoke() as String) }
    val lazyMediaDrmId: Lazy<Any?> = lazy { MediaDrmIdResult(mediaDrmIdProvider.mediaDrmId().orEmpty()) }

    /** The GSF id when there is one, else the DRM id when there is one, else the android id. */
    fun deviceIdSource(): IdResult =
        listOf(lazyGsfId.value as IdResult, lazyMediaDrmId.value as IdResult)
            .firstOrNull { it.fetchId().isNotEmpty() } ?: lazyAndroidId.value as IdResult
}
