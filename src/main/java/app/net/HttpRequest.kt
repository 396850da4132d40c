/*
 * Wraps one url and runs HTTP calls on it through an async client: a JSON post with timeouts, a
 * GET as text and a download to a file, plus Glide image loading. Each call makes a fresh
 * Ref.BooleanRef that is shared by a host verifier, which sets it when the host checks out, and by
 * a result handler, which reports through the callback. For the post, a body is delivered only if
 * the verifier has set the flag first. httpAsync holds the latest started call so that cancel can
 * stop it.
 */
package app.net

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.data.ImageCodecHelper
import app.torrovio.ApiCallbackHandler
import com.bumptech.glide.Glide
import com.galbefen.Main
import com.galbefen.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import http.ConfigValue
import httpclient.AsyncHttpClient
import imaging.TransformationOption
import kotlin.jvm.internal.Ref
import app.util2.UiHelper

class HttpRequest(val url: String) {
    companion object {}

    /**
     * Because this is lateinit, reading it before any request has started throws, which is why
     * cancel checks isInitialized.
     */
    lateinit var httpAsync : AsyncHttpClient

    init {
        CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    /**
     * timeout_val is used for both the connect and the read timeout; retry only changes how
     * StreamCallbackWrapper labels a failed post, and nothing here sends the post again.
     */
    fun postJsonWithTimeout( jsonString :String, retry : Boolean, timeout_val: Int, callback: (ByteArray) -> Unit) {
        val jsonPostByteRet = Ref.BooleanRef()

        UiHelper.logDebug("timeout: "+timeout_val);
        val manager = ConfigValue().apply {
            setErrorHandler(SslHostVerifier(this@HttpRequest, callback, jsonPostByteRet))
        }
        System.currentTimeMillis()
        val request = manager.newPost(url,null)
        request.contentType("application/json")
        httpAsync = request.body(jsonString, Charsets.UTF_8)
                .connectTimeout(timeout_val).readTimeout(timeout_val)
                    .execute(StreamCallbackWrapper(jsonPostByteRet, callback, retry))
        httpAsync.start()
    }

    fun download(context: Context, folder: String, fileName: String, callback: (ByteArray) -> Unit) {
        val succeeded = Ref.BooleanRef()
        httpAsync = ConfigValue().apply {
            setErrorHandler(BytesHostnameVerifier(this@HttpRequest, callback, succeeded))
        }.newGet(url,null).saveTo(FileSaver(context, folder, fileName, callback, succeeded))
        httpAsync.start()
    }

    fun postJson(jsonString: String, callback: (String) -> Unit) {
        // postJson never asks for the retry label and uses Main.shortTimeoutMs for both timeouts.
        postJsonWithTimeout(jsonString, false, Main.shortTimeoutMs, ApiCallbackHandler(5, callback))
    }

    fun get(callback: (String) -> Unit) {

        val succeeded = Ref.BooleanRef()
        httpAsync =
                ConfigValue().apply {
                    setErrorHandler(StringHostnameVerifier(this@HttpRequest, callback, succeeded))
                }.newGet(url, null).execute(ResponseStringHandler(callback, succeeded))
        httpAsync.start()
    }

    fun cancel() {
        // Calling cancel before any request has been made does nothing.
        if (this::httpAsync.isInitialized) {
            UiHelper.log("etaRequest [Requests] cancel request")
            httpAsync.future.cancel(true)
        }
    }

    fun loadImage(context: Context, imageView: ImageView, animate: Boolean, invokeByName: Boolean) {
        if (MainActivity.oblaLioOnOff && context is MainActivity &&
            !context.isFinishing && !context.isDestroyed) {
            // When a delayed load is asked for by name, the call is posted again 100 ms later with
            // invokeByName false, so the second pass loads at once and does not loop.
            if ((invokeByName) && Main.delayImageLoading) {
                // Retry shortly on the main thread without the delay request
                Handler(Looper.getMainLooper()).postDelayed({ loadImage(context, imageView, animate, false) }, 100)
            }
            else {
                val img_url = url
                if (animate) {

                    Glide.with(context as FragmentActivity).load(img_url).transition(
                        TransformationOption(
                            ImageCodecHelper()
                        )
                    ).into(imageView)
                } else {
                    Glide.with(context as FragmentActivity).load(img_url).into(imageView)
                }
            }
        }
    }
}
