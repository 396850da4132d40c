/*
 * Hosts a page in a NewWebView and links it to the activity and to shared Main state. open() must
 * run first: it inflates the container, sets the title and deeplink fields, then either loads a
 * known url or obtains configuration, directly from Main.selectedMode or on a new thread.
 * loadUrl() builds the web view, schedules a timeout and queues at most one deeplink event per
 * open(). handleMessage() copies decoded query values into Main. sendPayload() reacts to route
 * actions with header buttons and a title. onSwitchChanged() rebuilds the view on the failover
 * url.
 */
package app.listener

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.lifecycle.UiJobRunnable
import androidx.lifecycle.JobLambda
import app.binding.LayoutBinder
import focus.FocusFinderUtil
import app.ui.SpecialEffectsUtils
import app.ui2.MultiCallback
import app.ui2.TaskRunnable2
import app.ui2.BackClickListener
import app.ui4.NewWebView
import app.ui4.WebViewTimeoutRunnable
import app.util2.Helpers
import app.util2.UiHelper
import com.google.android.material.textfield.DetachListener
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.view.webview.WebViewBridge
import org.json.JSONArray
import org.json.JSONObject

class XbiWebViewHandler(val context: MainActivity) : WebViewBridge {
    val activity: MainActivity get() = context
    private val density = context.resources.displayMetrics.density
    private val items = ArrayList<Any>()
    private val jsonArray = JSONArray()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Read once at construction, while open() reads Main.xbiUseDetailUrl again, so the two can
     * differ if the flag changes later.
     */
    val useDetailUrl = Main.xbiUseDetailUrl
    /**
     * Assigned only in open(); any other method that reads it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mainLayout: LayoutBinder
    /**
     * Assigned by loadUrl() and onSwitchChanged(); handleMessage, sendPayload and stopWebView need
     * one of them to have run.
     */
    lateinit var webView: NewWebView
    var title: String = ""
    var fromView: String = ""
    val logTag = "XBIWebView"

    /**
     * -1 is the value loadUrl checks to send CpModeChange; only positive values reach the url or
     * pageRedirection.
     */
    var cpId: Int = -1
    var cpMode: String = ""
    var deeplinkSent: Boolean = false
    var url: String = ""
    var fullUrl: String = ""
    var failoverUrl: String = ""
    /**
     * Holds seconds despite its name: loadUrl multiplies it by 1000, so the default 5 gives 5000
     * ms.
     */
    var timeoutMs: Int = 5
    /**
     * Milliseconds; open() replaces it with CP_CONFIG_TIMEOUT times 1000 when that config value is
     * non-empty.
     */
    var cpConfigTimeout: Int = 5 * 1000

    /**
     * Treats appData as a URI and handles each query parameter. Keys other than the four matched
     * below are ignored.
     */
    override fun handleMessage(appData: String) {
        UiHelper.logDebug("[xbi] AppData: " + appData)
        val uri = Uri.parse(appData)
        val data = uri.queryParameterNames.toList()
        UiHelper.logDebug("web data query params: $data")
        for (key in data) {
            // A parameter with no value becomes the empty string.
            var value = uri.getQueryParameter(key) ?: ""
            try {
                // If decoding throws, value keeps the raw parameter text.
                value = UiHelper.decodeBase64(value)
            } catch (e: Exception) {
                Helpers.logConcat("Error decoding ", key, ": ", e.message)
            }
            when (key) {
                "waitingTimeLegend" -> {
                    // Only a value that passes the JSON check replaces Main.configJson; otherwise
                    // the old legend stays.
                    if (UiHelper.isValidJson(value)) {
                        Main.configJson = JSONObject(value)
                        UiHelper.logDebug("[nwv] set waiting time lengend: $value")
                    }
                }
                "waitingTimeRemark" -> {
                    Main.waitingTimeRemark = value
                }
                "waitingTimeVersion" -> {
                    // The try above covers only decoding, so this value must be an integer string.
                    Main.defaultCount = value.toInt()
                    if (value.toInt() == 1) {
                        val selectedOfferLabel = context.getString(R.string.xbi_open_hour_waiting)
                        webView.addHeaderButton(
                            2,
                            R.drawable.info_btn,
                            selectedOfferLabel,
                            XbiWaitingTimeHandler(this, 0)
                        )
                    }
                }
                "cptMode" -> {
                    // Any mode other than ARR or DEP leaves Main.defaultTransportType unchanged.
                    if ((value == "ARR") || (value == "DEP")) {
                        Main.defaultTransportType = value
                    }
                }
            }
        }
    }

    /**
     * Every action goes to handleRedirect first; only the two actions below get extra handling
     * here.
     */
    override fun sendPayload(action: String, data: String, headerBtn: String) {
        Helpers.logConcat("[xbi] onRouteChange action = ", action, " , data = ", data)
        UiHelper.handleRedirect(context, action, data, fromView)
        if (action == "OPEN_CPT_DETAIL") {
            // data must be a JSON object holding both FACILITY and NAME, or getString throws
            // JSONException.
            val facData = JSONObject(data)
            val facility = facData.getString("FACILITY")
            val name = facData.getString("NAME")
            if (facility.length > 0) {
                // The waiting-time button appears only when a remark or a legend is present. If
                // waitingTimeVersion 2 came through handleMessage, defaultCount is 2 and variant 1
                // is used; any other count uses variant 2.
                if ((Main.waitingTimeRemark.length > 0) || (Main.configJson.length() > 0)) {
                    if (Main.defaultCount == 2) {
                        val selectedOfferLabel = context.getString(R.string.xbi_open_hour_waiting)
                        webView.addHeaderButton(
                            1,
                            R.drawable.info_btn,
                            selectedOfferLabel,
                            XbiWaitingTimeHandler(this, 1)
                        )
                    } else {
                        val selectedOfferLabel = context.getString(R.string.xbi_open_hour_waiting)
                        webView.addHeaderButton(
                            1,
                            R.drawable.info_btn,
                            selectedOfferLabel,
                            XbiWaitingTimeHandler(this, 2)
                        )
                    }
                }

                // Added for every non-empty facility, whether or not the waiting-time button was
                // added.
                val selectedOfferLabel = context.getString(R.string.xbi_more_details)
                webView.addHeaderButton(
                    2,
                    R.drawable.facility,
                    selectedOfferLabel,
                    MultiCallback(7, facility, this)
                )
            }

            if (name.length > 0) {
                UiHelper.logDebug("[nwv] set title = " + name)
                // runOnUiThread runs the task at once when already on the UI thread and posts it
                // otherwise.
                context.runOnUiThread(TaskRunnable2(9, this, name))
            }
        } else if (action == "OPEN_CARPARK_LIST") {
            context.runOnUiThread(UiJobRunnable(13, this))
        }
    }

    override fun onSwitchChanged(optionNo: Int) {
        // A new view replaces the old one. Unlike loadUrl, no timeout is posted, no deeplink is
        // queued, and "" is passed where loadUrl passes "cpt".
        webView = NewWebView(context)
        webView.optionNo = optionNo
        // 384 is the default-argument mask of the load call: reloadFlag and openInBrowserList
        // keep their defaults.
        webView.setupWebView(
            title,
            failoverUrl,
            true,
            logTag,
            fromView,
            true,
            "",
            currentView = getBaseWebView()
        )
        SpecialEffectsUtils.logConcat("Open Backup Url = ", failoverUrl)
        mainLayout.root.removeAllViews()
        mainLayout.root.addView(webView.contentLayout())
    }

    /**
     * Example: with detail mode on and cpId 12 the result is baseurl + "detail" + query +
     * "&cpId=12&cpt=". With cpId 0 or -1 the non-detail form from concat3 is kept even in detail
     * mode.
     */
    fun buildUrl(baseurl: String): String {
        val queryString = FocusFinderUtil.buildQueryString(context, false)
        var url = Helpers.concat3(baseurl, queryString, "&cpt=")
        if (useDetailUrl) {
            if (cpId > 0) {
                url = baseurl + "detail" + queryString + "&cpId=" + cpId + "&cpt="
            }
        }
        return url
    }

    fun getBaseWebView(): LinearLayout {
        // -1 is the value of LayoutParams.MATCH_PARENT, so the container fills its parent both
        // ways.
        app.text.SharedHelpers.setLinearLayoutSize(-1, -1, mainLayout.root)
        return mainLayout.root
    }

    fun loadUrl() {
        // Seconds to milliseconds: timeoutMs 8 gives 8000.
        val timeoutDuration = (timeoutMs * 1000).toLong()
        webView = NewWebView(context)
        webView.setupWebView(
            title,
            fullUrl,
            true,
            logTag,
            fromView,
            true,
            "cpt",
            currentView = getBaseWebView()
        )
        // The local copy ties the timeout to this instance, even if webView is later replaced by
        // onSwitchChanged or another loadUrl.
        val currentWebView = webView
        // Falls back to the failover url if the page does not load in time
        currentWebView.mainHandler.postDelayed(
            WebViewTimeoutRunnable(currentWebView, timeoutDuration) { JobLambda(4, this).invoke() },
            timeoutDuration
        )

        // Runs at most once per open(), which resets deeplinkSent. In detail mode no event is
        // queued; a positive cpId goes into the url through buildUrl.
        if (!deeplinkSent && !useDetailUrl) {
            // cpId 0, a value below -1, or an empty cpMode queues nothing and leaves deeplinkSent
            // false, so a later loadUrl checks again.
            if ((cpId > 0) && (cpMode.length > 0)) {
                UiHelper.logDebug("set deeplink cpid = " + cpId + " || cpMode = " + cpMode)
                webView.enqueueEvent("pageRedirection", "{ cpId: " + cpId + ", cpMode: '" + cpMode + "' }")
                deeplinkSent = true
            } else if ((cpId == -1) && (cpMode.length > 0)) {
                UiHelper.logDebug("set deeplink cp mode = " + cpMode)
                webView.enqueueEvent("CpModeChange", "{ cpMode: '" + cpMode + "' }")
                deeplinkSent = true
            }
        }

        // Clearing first keeps a single web view in the container.
        mainLayout.root.removeAllViews()
        mainLayout.root.addView(webView.contentLayout())
    }

    fun stopWebView() {
        webView.stop(false)
    }

    /**
     * Steps run in order: inflate, set title and deeplink state, register the container on the
     * activity, then choose a load path.
     */
    fun open(cpId: Int, fromView: String, cpMode: String) {
        val layoutInflater = LayoutInflater.from(context)
        mainLayout = LayoutBinder.inflateBaseWebView(layoutInflater)
        this.fromView = fromView
        title = context.getString(R.string.shortcut_xbi)
        this.cpId = cpId
        this.cpMode = cpMode
        val name = UiHelper.getCustomTitle(context, "XBI")
        // A non-empty custom title overrides the string resource.
        if (name != "") {
            title = name
        }
        deeplinkSent = false
        val linearLayout = getBaseWebView()
        context.webViewContainer = linearLayout
        if (Main.xbiEnabled) {
            // An empty url means it has not been resolved yet; once set, later opens go straight
            // to buildUrl and loadUrl.
            if (url == "") {
                val mycallback = XbiWaitingTimeHandler(this, 3)
                if (Main.xbiUseDetailUrl && (Main.selectedMode.length > 0)) {
                    val configJson = Main.selectedMode
                    // Main.selectedMode must hold urlConfig with url, urlFailover and timeout in
                    // seconds; a missing key throws JSONException.
                    val modeObj = JSONObject(configJson).getJSONObject("urlConfig")
                    val url = modeObj.getString("url")
                    val failover = modeObj.getString("urlFailover")
                    timeoutMs = modeObj.getInt("timeout")
                    this.url = url
                    failoverUrl = buildUrl(failover)
                    mycallback(true)
                } else {
                    if (UiHelper.getConfigValue(1, "CP_CONFIG_TIMEOUT").length > 0) {
                        // Config seconds become milliseconds: "8" gives 8000.
                        cpConfigTimeout = UiHelper.getConfigValue(1, "CP_CONFIG_TIMEOUT").toInt() * 1000
                    }

                    if (!UiHelper.isNetworkAvailable()) {
                        context.loadingDialog.dismiss()
                        // The dialog is shown, and the time recorded in epoch milliseconds, only
                        // when it is not already showing.
                        if (!context.getNetworkDialog().isShowing) {
                            context.getNetworkDialog().show()
                            UiHelper.savePreference(
                                context,
                                "lastCheckNetwork",
                                java.lang.System.currentTimeMillis().toString()
                            )
                        }
                        mycallback(false)
                    } else {
                        val payload = JSONObject()
                        payload.put("lang", Main.languageCode)
                        // Passes the language payload and callback to BackClickListener on a new
                        // thread, off the caller's thread.
                        Thread(BackClickListener(this, payload, mycallback, 3)).start()
                    }
                }
            } else {
                fullUrl = buildUrl(url)
                loadUrl()
            }
        }

        // Attached on every open(), even when Main.xbiEnabled is false.
        val listener = DetachListener(3, this)
        mainLayout.root.addOnAttachStateChangeListener(listener)
    }
}
