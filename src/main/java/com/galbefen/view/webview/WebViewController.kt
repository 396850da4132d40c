/*
 * Hosts a web page in an inflated layout, and initialize must run first to inflate mainLayout, set
 * the title and choose a URL from Main.sbtConfigData, a background request or an already set url.
 * loadWebView then builds a fresh NewWebView on loadUrl, arms a timeout and swaps the view into
 * the layout, and onSwitchChanged does the same on failoverUrl. Messages from the page arrive
 * through handleMessage and sendPayload, which post header-button and title updates to the UI
 * thread.
 */
package com.galbefen.view.webview

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.JobLambda
import app.binding.LayoutBinder
import app.ui2.BackClickListener
import app.ui4.NewWebView
import app.ui4.WebViewTimeoutRunnable
import app.util2.Helpers
import app.util2.UiHelper
import com.google.android.material.textfield.DetachListener
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import focus.FocusFinderUtil
import java.util.Locale
import kotlin.jvm.internal.Ref
import app.text.SharedHelpers
import org.json.JSONObject

class WebViewController : WebViewBridge {

    /**
     * A new instance replaces this one on each load. Because it is lateinit, reading it before the
     * first load throws.
     */
    lateinit var webView: NewWebView
    lateinit var mainLayout: LayoutBinder
    val context: MainActivity
    var fromView: String
    var title: String
    var url: String
    var loadUrl: String
    var failoverUrl: String
    /**
     * loadWebView waits timeoutSeconds times 1000 ms, so 5 gives 5000. initialize overwrites this
     * with urlConfig.timeout.
     */
    var timeoutSeconds: Int = 5
    var timeoutMs: Int = 5 // Timeout duration in milliseconds
    val logTag: String = "SBTWebView"

    constructor(context: MainActivity) {
        this.context = context
        val scale = context.resources.displayMetrics.density
        Handler(Looper.getMainLooper())
        this.fromView = ""
        this.title = ""
        this.url = ""
        this.loadUrl = ""
        this.failoverUrl = ""
    }

    /**
     * Each query parameter value is Base64-decoded when possible and kept raw otherwise. Keys
     * containing rightButton set a header button and keys containing headerTitle update the bar,
     * both on the UI thread. For example, rightButton1 holding the Base64 form of MAP puts the map
     * button in slot 2.
     */
    override fun handleMessage(appData: String) {
        UiHelper.logDebug("[sbt] AppData: $appData")

        val uri = Uri.parse(appData)
        val paramNames = uri.queryParameterNames

        UiHelper.logDebug("web data query params: $paramNames")

        paramNames.forEach { key ->
            val rawValue = uri.getQueryParameter(key).orEmpty()

            val value = Ref.ObjectRef<Any?>()
            value.element = rawValue
            try {
                value.element = UiHelper.decodeBase64(rawValue)
            } catch (e: Exception) {
                Helpers.logConcat("Error decoding ", key, ": ", e.message)
            }

            if (key.contains("rightButton")) {
                UiHelper.logDebug("[sbt] key: ${paramNames} | value: ${value.element}")
                // rightButton2 gives 2. The key must end in a digit, or digitToInt throws.
                val buttonNumber = key.last().digitToInt()
                // Here run is Kotlin's scope function, so the task itself goes to runOnUiThread
                // instead of running on this thread.
                WebViewTask(value, this, buttonNumber, 0,).run { context.runOnUiThread(this) }
            } else if (key.contains("headerTitle")) {
                UiHelper.logDebug("[sbt] key: ${paramNames} | value: ${value.element}")
                val task = ButtonBarUpdater(this, value)
                context.runOnUiThread(task)
            }
        }
    }

    /**
     * Splits headerBtn on | and reverses lists of two or more, so A|B|C reaches ButtonBarUpdater
     * as C, B, A. action and data are only logged.
     */
    override fun sendPayload(action: String, data: String, headerBtn: String) {
        UiHelper.logDebug("[sbt] onRouteChange action = $action , data = $data ,button =$headerBtn")

        val buttonArray = Ref.ObjectRef<List<String>>()
        buttonArray.element = headerBtn.split("|")

        if (buttonArray.element.size > 1) {
            buttonArray.element = buttonArray.element.reversed()
        }

        val task = ButtonBarUpdater(buttonArray, this)
        context.runOnUiThread(task)
    }

    val baseWebView: LinearLayout
        get() {
            SharedHelpers.setLinearLayoutSize(-1, -1, this.mainLayout.root)
            return this.mainLayout.root
        }

    /**
     * Returns baseurl followed by FocusFinderUtil's query string and a trailing &sbt=.
     */
    fun buildUrl(baseurl: String): String {
        val languageCode = Main.languageCode.lowercase(Locale.ROOT)

        val fontSize = Main.fontSizeSetting

        Main.buildFlavor.uppercase(Locale.ROOT)
        Main.stringFromJNI(context, Main.appId)

        return Helpers.concat3(
            baseurl,
            FocusFinderUtil.buildQueryString(context, false),
            "&sbt="
        )
    }

    /**
     * Builds a new NewWebView on loadUrl and posts a timeout runnable on its main handler after
     * timeoutSeconds times 1000 ms, with a JobLambda of kind 3 as its callback. It then shows the
     * new view in place of the old one.
     */
    fun loadWebView() {
        var mDuration = (this.timeoutSeconds * 1000).toLong()
        this.webView = NewWebView(this.context)
        this.webView.setupWebView(
            this.title, this.loadUrl, true, this.logTag,
            this.fromView, true, "sbt", currentView = this.baseWebView
        )


        val timeoutControl = this.webView
        val runnable = JobLambda(3, this)
        val timeoutRunnable: Runnable = WebViewTimeoutRunnable(timeoutControl, mDuration) { runnable() }
        timeoutControl.mainHandler.postDelayed(timeoutRunnable, mDuration)
        this.mainLayout.root.removeAllViews()
        this.mainLayout.root.addView(this.webView.contentLayout())
        this.webView.setActive(true)

    }


    /**
     * Works like loadWebView but on failoverUrl. It stores switchId as retryCount, passes an empty
     * tag instead of sbt and posts no timeout.
     */
    override fun onSwitchChanged(switchId: Int) {

        this.webView = NewWebView(this.context)
        this.webView.retryCount = switchId
        this.webView.setupWebView(
            this.title, this.failoverUrl, true, this.logTag,
            this.fromView, true, "", currentView = this.baseWebView
        )
        this.mainLayout.root.removeAllViews()
        this.mainLayout.root.addView(this.webView.contentLayout())
        this.webView.setActive(true)
    }

    fun pauseWebView() {
        this.webView.setActive(false)
    }

    companion object {

        @JvmStatic
        fun initialize(h: WebViewController, fromView: String) {
            h.mainLayout = LayoutBinder.inflateBaseWebView(LayoutInflater.from(h.context))
            h.fromView = fromView

            var resource = h.context
            var defaultTitle = UiHelper.getStringPreference(resource, "SBT")

            if (defaultTitle.length == 0) {
                defaultTitle = resource.getString(R.string.shortcut_sbt)
            }

            h.title = defaultTitle
            resource.webViewLayout = h.baseWebView

            val networkHandler = WebViewClickHandler(h, 5)

            // An empty url means none is set yet, so it comes from config data or from the server.
            // Otherwise the page loads at once.
            if (h.url == "") {
                // Check if we have sbtConfigData
                if (Main.sbtConfigData.length > 0) {
                    // Use sbtConfigData.urlConfig instead of fetching from server
                    val dataObj = JSONObject(Main.sbtConfigData)
                    // getJSONObject, getString and getInt throw JSONException when urlConfig or
                    // one of its keys is missing.
                    val urlConfig = dataObj.getJSONObject("urlConfig")

                    val url = urlConfig.getString("url")
                    val url3 = urlConfig.getString("urlFailover")
                    val timeout = urlConfig.getInt("timeout")

                    h.timeoutSeconds = timeout
                    h.url = url
                    // Only the failover URL is built here. url gets its query string when
                    // networkHandler(true) runs.
                    h.failoverUrl = h.buildUrl(url3)

                    // Call networkHandler with true since we have valid data
                    networkHandler(true)
                } else {
                    // If no JSON data exists, then do the server request
                    if (UiHelper.getRouteSetting(1, "CP_CONFIG_TIMEOUT").length > 0) {
                        // A setting of 10 gives 10000, and toInt throws on non-numeric text.
                        h.timeoutMs = UiHelper.getRouteSetting(1, "CP_CONFIG_TIMEOUT").toInt() * 1000
                    }

                    val isNetworkAvailable = UiHelper.isNetworkAvailable()


                    if (!isNetworkAvailable) {
                        resource.loadingIndicator.hide()

                        // The dialog is shown, and lastCheckNetwork stamped with the current time
                        // in milliseconds, only when it is not already showing.
                        if (!resource.noNetworkDialog().isShowing()) {
                            resource.noNetworkDialog().show()
                            UiHelper.setSharedPreferencesString(
                                resource,
                                "lastCheckNetwork",
                                System.currentTimeMillis().toString()
                            )
                        }
                        networkHandler(false)
                    } else {
                        val urlObject = JSONObject()
                        urlObject.put("lang", Main.languageCode)

                        Thread(BackClickListener(h, urlObject, networkHandler, 2)).start()
                    }
                }
            } else {
                h.loadUrl = h.buildUrl(h.url)
                h.loadWebView()
            }
            h.mainLayout.root.addOnAttachStateChangeListener(DetachListener(2, h))
        }

    }
}
