/*
 * Gathers many unrelated callback implementations into one class: loading a media data source,
 * logging to Logcat or AppLogger, reading an HTTP body as text, parsing Crashlytics settings JSON,
 * rewrapping Firebase component factories, building a Glide model-loader provider and sizing card
 * padding. The immutable kind chosen at construction selects a variant in loadDataSource and
 * logInfo, and the other methods ignore it. Apart from kind and the static instance slot, the
 * class holds no state, so its methods can be called in any order.
 */
package app.core.util

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.ParcelFileDescriptor
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.cardview.widget.CardView
import app.startup.Callback
import com.google.firebase.components.ComponentRegistrar
import com.google.firebase.crashlytics.internal.settings.Settings
import com.google.firebase.components.Component
import com.google.firebase.crashlytics.internal.common.CurrentTimeProvider
import com.bumptech.glide.load.model.MultiModelLoaderFactory as ComponentContainer
import m3.Provider
import m3.ProviderFactory
import m3.ProviderWrapper
import com.bumptech.glide.load.model.GlideUrl as StreamKey
import app.data.ImageCodecHelper
import okhttp3.TransitionSource
import org.json.JSONException
import org.json.JSONObject
import p3.RequestHandler
import q.RoundRectDrawable
import q.RoundRectHelper
import s8.SettingsParser
import app.base.AppLogger
import t0.InsetsController
import http.HttpResponse
import http.ResponseParser
import com.google.firebase.components.ComponentRegistrarProcessor
import media.ActionListener
import v3.Request
import wh.LogSink
import app.util3.CardViewHolder
import yh.WebViewRegistry
import java.io.InputStream
import kotlin.math.ceil

/**
 * kind is read only by loadDataSource and logInfo; every other override behaves the same for all
 * kinds.
 */
class MixedHelper(val kind: Int) : ProviderFactory, TransitionSource, RequestHandler, SettingsParser,
    ResponseParser, ActionListener, ComponentRegistrarProcessor, LogSink {
    /**
     * Fixes kind at 8 and builds an insets helper for the view by API level: InsetsController on
     * SDK 30 and above, ImageCodecHelper below; the created object is not kept by this class.
     */
    constructor(view: View) : this(8) {
        if (Build.VERSION.SDK_INT >= 30) {
            InsetsController(view)
        } else {
            ImageCodecHelper(view)
        }
    }

    companion object {
        /**
         * Static slot for a shared instance; nothing in this class assigns it.
         */
        @JvmField
        var instance: MixedHelper? = null

        @JvmStatic
        fun buildEtagHeaders(context: Context): HashMap<String, String?> {
            val header = HashMap<String, String?>()
            val etag = WebViewRegistry.getPreferences(context).getString("ETag_ucscomponent", "")
            val lastModified = WebViewRegistry.getPreferences(context).getString("Last-Modified_ucscomponent", "")
            header.put("ETag", etag)
            // The saved Last-Modified value is sent back under the If-Modified-Since header name.
            header.put("If-Modified-Since", lastModified)
            return header
        }
    }

    /**
     * Does nothing with the request, unlike flush below, which completes it.
     */
    @Override
    override fun onReceive(request: Request) {
    }

    @Override
    override fun parse(response: HttpResponse): Any {
        return response.body.string()
    }

    @Override
    override fun loadDataSource(
        retriever: MediaMetadataRetriever, o: Any
    ) {
        // kind 4 expects an AssetFileDescriptor and passes its start offset and length, so only
        // that slice of the underlying file is read; every other kind expects a
        // ParcelFileDescriptor read as a whole file, and a mismatched object throws
        // ClassCastException.
        when (kind) {

            4 -> {
                val afd = o as AssetFileDescriptor
                retriever.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            }
            else -> {
                val pfd = o as ParcelFileDescriptor
                retriever.setDataSource(pfd.fileDescriptor)
            }
        }

    }

    @Override
    override fun logDebug(
        tag: String, message: String
    ) {
        Log.d(tag, message)

    }

    @Override
    override fun logError(
        tag: String, message: String
    ) {
        Log.e(tag, message)

    }

    @Override
    @Throws(JSONException::class)
    override fun parseSettings(
        request: CurrentTimeProvider, json: JSONObject
    ): Settings {
        // Missing keys fall back to defaults: version 0, cache lifetime 3600 s, 10 uploads per
        // minute, backoff base 1.2 and a 60 s backoff step.
        val settingsVersion = json.optInt("settings_version", 0)
        val lifetimeSecs = json.optInt("cache_duration", 3600)
        val ratePerMinute = json.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val backoffBase = json.optDouble("on_demand_backoff_base", 1.2)
        val backOffStep = json.optInt("on_demand_backoff_step_duration_seconds", 60)
        // An absent session object is treated as empty, so max_custom_exception_events then falls
        // back to 8.
        val sessionConfigJson =
            if (json.has("session")) json.getJSONObject("session") else JSONObject()
        // The library's record also takes the complete-session limit; its default is 4.
        val sessionConfig = Settings.SessionData(
            sessionConfigJson.optInt(
                "max_custom_exception_events", 8
            ), 4
        )
        // Load the feature flags.
        val featuresJson = json.getJSONObject("features")
        // Unlike session, features is read with getJSONObject just above, so a missing features
        // object throws JSONException out of this method; inside it, reports default to on while
        // ANRs and build IDs default to off.
        val featureFlags = Settings.FeatureFlagData(
            featuresJson.optBoolean(
                "collect_reports", true
            ), featuresJson.optBoolean("collect_anrs", false), featuresJson.optBoolean(
                "collect_build_ids", false
            )
        )
        // Choose an expiration date depending on which cache fields are present.
        val expiresAt = if (json.has("expires_at")) json.optLong(
            "expires_at"
        )
        else lifetimeSecs * 1000L + System.currentTimeMillis()
        // An explicit expires_at wins; otherwise expiry is now plus lifetime, e.g. the default
        // 3600 s gives current time plus 3,600,000 ms, computed as Long via 1000L so large
        // lifetimes do not overflow Int. The arguments are positional, so their order must match
        // the Settings constructor.
        return Settings(
            expiresAt,
            sessionConfig,
            featureFlags,
            settingsVersion,
            lifetimeSecs,
            ratePerMinute,
            backoffBase,
            backOffStep
        )
    }

    /**
     * Returns a new list in the registrar's order: each component with a non-null name is replaced
     * by a copy whose factory is a Callback holding the name and the original component, and
     * unnamed components are passed through unchanged.
     */
    override fun processRegistrar(registrar: ComponentRegistrar): List<Component<*>> {
        val components: MutableList<Component<*>> = ArrayList<Component<*>>()
        for (component in registrar.getComponents()) {
            val name: String? = component.name
            if (name != null) {
                // Named components get their factory wrapped.
                val factory = Callback(16, name, component)
                // withFactory cannot be called on a Component of unknown type, so the cast to
                // Component<Any?> is needed; it is unchecked at runtime.
                @Suppress("UNCHECKED_CAST")
                components.add((component as Component<Any?>).withFactory(factory))
            } else {
                components.add(component)
            }
        }
        return components
    }

    @Override
    override fun createProvider(container: ComponentContainer): Provider {
        // Asks the container for a model loader from StreamKey to InputStream and wraps it,
        // together with the constant 1, in a ProviderWrapper.
        return ProviderWrapper(
            container.build(
                StreamKey::class.java,
                InputStream::class.java
            ), 1
        )
    }

    @Override
    override fun logInfo(tag: String, message: String) {
        // kind 14 writes straight to Logcat; every other kind goes through AppLogger with tag
        // Credential, or Credential- plus the tag when one is given, e.g. tag Http becomes
        // Credential-Http.
        when (kind) {
            14 -> {
                Log.i(tag, message)
            }
            else -> {
                AppLogger.info(if (TextUtils.isEmpty(tag)) "Credential" else "Credential-".plus(tag), message)
            }
        }

    }

    /**
     * Stores radius as the background drawable's elevation and copies the CardView's
     * compat-padding and corner-overlap flags onto it. The drawable's bounds are updated and it is
     * invalidated only when one of those three values changed, so repeat calls with the same
     * values cause no redraw.
     */
    fun updateCardPadding(holder: CardViewHolder, radius: Float) {
        val cardViewDelegate = RoundRectDrawable(holder.first as Drawable)
        val cardView = holder.second as CardView
        val useCompatPadding = cardView.useCompatPadding
        val preventCornerOverlap = cardView.preventCornerOverlap
        if (radius != cardViewDelegate.elevation || cardViewDelegate.usesCompatPadding != useCompatPadding || cardViewDelegate.preventsCornerOverlap != preventCornerOverlap) {
            cardViewDelegate.elevation = radius
            cardViewDelegate.usesCompatPadding = useCompatPadding
            cardViewDelegate.preventsCornerOverlap = preventCornerOverlap
            cardViewDelegate.updateBounds(null)
            cardViewDelegate.invalidateSelf()
        }
        // Without compat padding, all four paddings are reset to 0 and the inset calculation is
        // skipped.
        if (!cardView.useCompatPadding) {
            holder.setPadding(0, 0, 0, 0)
            return
        }
        // Reads the values back through a new RoundRectDrawable wrapper of the same drawable:
        // elevation feeds the first RoundRectHelper argument and radius the second.
        val cardViewDelegate2 = RoundRectDrawable(holder.first as Drawable)
        val radius2 = cardViewDelegate2.elevation
        val maxShadowSize = cardViewDelegate2.radius
        // Insets are rounded up to whole pixels, e.g. 3.2 becomes 4, and the horizontal value is
        // applied to left and right while the vertical value is applied to top and bottom.
        val hInsetShadow = ceil(
            RoundRectHelper.horizontalPadding(
                radius2,
                maxShadowSize,
                cardView.preventCornerOverlap
            ).toDouble()
        ).toInt()
        val vInsetShadow = ceil(
            RoundRectHelper.verticalPadding(
                radius2,
                maxShadowSize,
                cardView.preventCornerOverlap
            ).toDouble()
        ).toInt()
        holder.setPadding(hInsetShadow, vInsetShadow, hInsetShadow, vInsetShadow)
    }

    /**
     * Sends a warning under the tag Credential-HaReporter through AppLogger's sink after AppLogger
     * formats tag and message; when no sink is set, the message is dropped.
     */
    fun logHaReport(s: String) {
        val tag = if (TextUtils.isEmpty("HaReporter")) "Credential" else "Credential-".plus("HaReporter")
        val sink = AppLogger.sink
        sink?.logWarning(AppLogger.formatTag(tag), AppLogger.formatMessage(tag, s))
    }

    @Override
    override fun logWarning(tag: String, message: String) {
        Log.w(tag, message)
    }

    @Override
    override fun flush(request: Request) {
        // Completes the request immediately instead of holding it.
        request.complete()
    }
}
