package signals

import app.bridge.PlatformBridge
import app.bridge.SecurityInfo
import app.bridge2.DispatchAdapter
import app.dispatch.Dispatcher
import app.util3.ResultHolder
import app.view.ViewBinder
import identifiers.AndroidIdProvider
import requests.CacheRequest

/**
 * The sources the device fingerprint's signals are read from, each wrapping the platform object
 * it reads (null where fetching that object failed).
 */
class FingerprintSignalsProvider(
    val platformInfo: PlatformBridge,
    val memoryInfo: ResultHolder,
    val sensors: DispatchAdapter,
    val inputDevices: DispatchAdapter,
    val battery: DispatchAdapter,
    val clock: CacheRequest,
    val gpu: Dispatcher,
    val viewInfo: ViewBinder,
    val codecs: Dispatcher,
    val deviceSecurity: SecurityInfo,
    val packages: Dispatcher,
    val settings: AndroidIdProvider,
    val personalization: PersonalizationSource,
    val fingerprintSensor: DispatchAdapter
)
