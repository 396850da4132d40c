// The player view's web player and the certificate pinner's chain cleaner are internal to their libraries.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.bootstrap

import app.util3.ResultHolder
import app.carpark3.NearbyCarParkView
import result.BodyResult
import result.Failure
import result.Success
import app.report.ErrorReporter
import app.idresults.AndroidIdResult
import app.idresults.GsfIdResult
import app.idresults.MediaDrmIdResult
import app.net.callback.CallbackLambda
import http.HttpResponse
import http.RequestError
import app.player.PlayerOptions
import app.results.Results
import app.results.Fallbacks
import app.startup.LatchCallback
import app.transport.MapCallbackLambda
import webcast.ResponseHandler
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge
import app.youtube.player.CueOnReadyListener
import app.youtube.player.PlayerChromeClient
import com.galbefen.MainActivity
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.LegacyYouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer
import java.io.BufferedReader
import java.io.InputStreamReader
import java.security.cert.Certificate
import java.security.cert.X509Certificate

// Deferred actions picked by kind; what the three payload slots hold depends on the kind.
class DeferredTask(
    val receiver: Any?,
    val callback: Any?,
    val extra: Any?,
    val kind: Int
) : () -> Any? {

    /**
     * Builds a kind-0 task: onSuccess receives the ids, onFailure receives the fallback ids.
     */
    constructor(holder: ResultHolder, onSuccess: LatchCallback, onFailure: LatchCallback) :
        this(holder, onSuccess, onFailure, 0)

    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val holder = receiver as ResultHolder
                // Unchecked cast; the holder must hold a Result of NearbyRouteAdapter.
                val result = (holder.lazyValue as Lazy<*>).value as Result<FingerprintGenerator>
                // The outer result carries the holder's failure, the inner one a failed id lookup.
                val nested = result.map { adapter ->
                    val client = adapter.deviceIdSignalsProvider
                    // A throw from any of the four lookups, including a lazy initializer, becomes
                    // a failed inner result.
                    try {
                        Result.success(
                            DeviceIdResult(
                                client.deviceIdSource().fetchId(),
                                (client.lazyGsfId.value as GsfIdResult).gsfId,
                                (client.lazyAndroidId.value as AndroidIdResult).androidId,
                                (client.lazyMediaDrmId.value as MediaDrmIdResult).mediaDrmId
                            )
                        )
                    } catch (t: Throwable) {
                        Result.failure<DeviceIdResult>(t)
                    }
                }
                // After flattening, a single exception check below decides which callback runs.
                val success = Results.flatten(nested)
                val exception = success.exceptionOrNull()
                if (exception == null) {
                    (callback as LatchCallback).invoke(success.getOrNull())
                } else {
                    (extra as LatchCallback).invoke(Fallbacks.deviceIdResult)
                    ErrorReporter.report(exception)
                }
                return Unit
            }
            1 -> {
                val view = receiver as LegacyYouTubePlayerView
                val player = view.webViewYouTubePlayer
                val listener = extra as CueOnReadyListener
                val messageHandler = ResponseHandler(4, listener)
                // The player's init listener is private to the library: by reflection.
                WebViewYouTubePlayer::class.java.getDeclaredField("youTubePlayerInitListener").apply { isAccessible = true }.set(player, messageHandler)
                var playerOptions = callback as PlayerOptions?
                if (playerOptions == null) {
                    // Null options fall back to the defaults so the page always receives player
                    // vars.
                    val defaultOptions = PlayerOptions.defaultOptions
                    playerOptions = defaultOptions
                }
                val settings = player.settings
                settings.javaScriptEnabled = true
                val settings1 = player.settings
                // Lets the embedded player start playback without a user tap.
                settings1.mediaPlaybackRequiresUserGesture = false
                val settings2 = player.settings
                // -1 is WebSettings.LOAD_DEFAULT, so caching follows normal HTTP rules.
                settings2.cacheMode = -1
                val jsBridge = YouTubePlayerBridge(player)
                // Script in the page reaches the bridge under this exact name.
                player.addJavascriptInterface(jsBridge, "YouTubePlayerBridge")
                val resources = player.resources
                val htmlStream = resources.openRawResource(com.galbefen.R.raw.ayp_youtube_player)
                val htmlString: String
                try {
                    val reader = BufferedReader(InputStreamReader(htmlStream, "utf-8"))
                    val builder = StringBuilder()
                    var line: String? = reader.readLine()
                    // readLine strips line breaks, so one is appended per line and the text always
                    // ends with one.
                    while (line != null) {
                        builder.append(line)
                        builder.append("\n")
                        line = reader.readLine()
                    }
                    htmlString = builder.toString()
                } catch (ex: Exception) {
                    // Any read error becomes this RuntimeException; the stream is closed either
                    // way.
                    throw RuntimeException("Can't parse HTML file.")
                } finally {
                    htmlStream.close()
                }
                val playerVars = playerOptions.toString()
                // Every occurrence of the placeholder is replaced by the serialized options.
                val replaced = htmlString.replace("<<injectedPlayerVars>>", playerVars)
                val argsBundle = playerOptions.playerOptions
                val origin = argsBundle.getString("origin")
                // The origin option becomes the base URL; when it is unset, getString gives null.
                player.loadDataWithBaseURL(origin, replaced, "text/html", "utf-8", null)
                val chromeClient = PlayerChromeClient(0)
                player.setWebChromeClient(chromeClient)
                return Unit
            }
            2 -> {
                val client = (receiver as okhttp3.CertificatePinner).certificateChainCleaner
                var cleaned = callback as List<Certificate>
                // With no cleaner, or when clean returns null, the chain is used as given.
                if (client != null) {
                    val chain = (extra as String)
                    val tmp = client.clean(cleaned, chain)
                    if (tmp != null) {
                        cleaned = tmp
                    }
                }
                val result = ArrayList<X509Certificate>()
                // Every certificate must be an X509Certificate, otherwise the cast throws.
                for (cert in cleaned) {
                    result.add(cert as X509Certificate)
                }
                return result
            }
            3 -> {
                val response = callback as BodyResult<*, *>
                val isSuccess = response is Success
                val log = extra as HttpResponse
                val listener = receiver as CallbackLambda
                if (isSuccess) {
                    val success = response as Success
                    val msgResponse = listener.key as Function3<Any?, Any?, Any?, Any?>
                    val arg3 = listener.value
                    msgResponse.invoke(arg3, log, success.value)
                } else if (response !is Failure) {
                    throw NoWhenBranchMatchedException()
                } else {
                    val failure = response as Failure
                    val errorListener = listener.extra as Function3<Any?, Any?, Any?, Any?>
                    val err = failure.error
                    val arg3 = listener.value
                    // The raw error is wrapped together with the response before it reaches the
                    // error callback.
                    val botError = RequestError(err, log.statusCode)
                    errorListener.invoke(arg3, log, botError)
                }
                return Unit
            }
            4 -> {
                val listener = receiver as MapCallbackLambda
                val handlerFn = listener.target as Function3<Any?, Any?, Any?, Any?>
                val err = extra as RequestError
                val arg3 = listener.value
                val registration = callback as HttpResponse
                // The handler receives the call, the response and the error, in that order.
                handlerFn.invoke(arg3, registration, err)
                return Unit
            }
            5 -> {
                val lat = receiver as String?
                if (lat!!.toDoubleOrNull() != null) {
                    val lng = callback as String?
                    if (lng!!.toDoubleOrNull() != null) {
                        MainActivity.detailLatitude = lat.toDouble()
                        MainActivity.detailLongitude = lng.toDouble()
                    }
                }
                // The details view is shown whether or not the coordinates were updated.
                val activity = extra as MainActivity
                activity.switchView(activity.carparkDetailsView.getCarparkView(), "CarParkDetailsView", "", false)
                // The car park view is built and set up once, then reused on later calls.
                if (!activity.hasCarParkView()) {
                    val carView = NearbyCarParkView(activity)
                    activity.carParkView = carView
                    activity.requireCarParkView().initialize()
                    activity.requireCarParkView().setUp()
                }
                activity.requireCarParkView().show()
                return Unit
            }
            else -> {
                val client = (receiver as okhttp3.CertificatePinner).certificateChainCleaner
                return client!!.clean((callback as okhttp3.Handshake).peerCertificates, (extra as okhttp3.Address).url.host)
            }
        }
    }
}
