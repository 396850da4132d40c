/*
 * Shows the car park web page in a NewWebView inside a freshly inflated base layout, and receives
 * the page's messages as a WebViewBridge. openCarParkPage builds a main URL and a failover URL
 * from Main.cpConfigData and loads the main one. If the timeout runnable fires, onSwitchChanged
 * rebuilds the view on the failover URL. It also posts two BookmarkSyncTask runs that push saved
 * state to the page. handleMessage reads the page's messages as URI query parameters and
 * base64-decodes each value. By key, it sends header updates to the UI thread, saves map layer
 * switches, or stores the chosen car park type. mainLayout and webView are lateinit, so
 * openCarParkPage must run before any other method that touches them.
 */
package com.galbefen.view.webview

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.binding.LayoutBinder
import app.ui4.NewWebView
import app.ui4.WebViewTimeoutRunnable
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlin.jvm.internal.Ref
import app.text.SharedHelpers
import app.maplayer2.DrivingMapLayer
import org.json.JSONObject
import focus.FocusFinderUtil
import strings.StringHelper
import app.util2.Helpers
import app.util2.UiHelper

class CarParkWebController(val activity: MainActivity) : WebViewBridge {
    /**
     * Set on each open and reused when onSwitchChanged rebuilds the view.
     */
    private var title = ""
    private lateinit var mainLayout: LayoutBinder
    lateinit var webView: NewWebView
    private var fromView = ""
    /**
     * Main URL from the config; when cpConfigData is empty it keeps its previous value, "" on the
     * first open.
     */
    private var url = ""
    private var fullUrl = ""
    /**
     * Built only when cpConfigData is non-empty; otherwise it keeps its previous value.
     */
    private var backupUrl = ""
    /**
     * Used as the timeout when cpConfigData is empty; otherwise replaced by the config's
     * "timeout".
     */
    private var timeoutSeconds = 5

    override fun handleMessage(appData: String) {
        UiHelper.logDebug("[cp] AppData: $appData")
        val data = Uri.parse(appData)
        val queryParamKeys = data.queryParameterNames
        UiHelper.logDebug("web data query params: $queryParamKeys")

        queryParamKeys.forEach { rawKey ->
            var value = data.getQueryParameter(rawKey) ?: ""
            var decodedValue = value
            // If decoding throws, the raw query value is used unchanged.
            try {
                decodedValue = UiHelper.decodeBase64(value)
            } catch (e: Exception) {
                Helpers.logConcat("Error decoding ", rawKey, ": ", e.message)
            }
            value = decodedValue

            when {
                // Matching uses contains, so a key such as "rightButton1" also matches. The first
                // matching branch wins.
                rawKey.contains("rightButton") -> {
                    UiHelper.logDebug("[cp] key: $queryParamKeys | value: $value")
                    rawKey.last().digitToInt()

                    // The (data, owner) order makes WebViewUiUpdater run mode 0, which acts only
                    // on "REFRESH".
                    activity.runOnUiThread(WebViewUiUpdater(Ref.ObjectRef<String>().apply { element = value }, this))
                }
                rawKey.contains("headerTitle") -> {
                    UiHelper.logDebug("[cp] key: $queryParamKeys | value: $value")
                    // The (owner, data) order makes WebViewUiUpdater run mode 1, which sets the
                    // title.
                    activity.runOnUiThread(WebViewUiUpdater(this, Ref.ObjectRef<String>().apply { element = value }))
                }
                rawKey.contains("MapLayerSetting") ->{
                    UiHelper.logDebug("[cp] key: $queryParamKeys | MapLayerSetting: $value")

                    // A value that is not valid JSON is ignored and no preference changes.
                    if (UiHelper.isValidJson(value)) {
                        val jp = JSONObject(value)
                        for ((key, value) in MapLayerSwitchIds.switchIdsByKey) {
                            val hasKey = jp.has(key)
                            val id = value

                            // This key is never saved from the page, because the outgoing sync may
                            // have replaced its value with a string.
                            if (key == "VW_NSR_VEHICLE") continue

                            if (hasKey) {
                                val is_on = jp.getBoolean(key)
                                UiHelper.logDebug("MapLayerSetting get $key $is_on")
                                UiHelper.setSharedPreferencesBoolean(activity, id.toString(), is_on)
                            }
                        }
                    }
                }
                // Unlike the other keys, carParkType must match exactly.
                rawKey == "carParkType" -> {
                    UiHelper.logDebug("[cp] selected carpark Type $value")
                    // Types missing from carparkTypeResources are ignored, which leaves the
                    // selection and preferences untouched.
                    if (UiHelper.carparkTypeResources().containsKey(value)) {
                        Main.selectedCarParkType = value
                        UiHelper.setSharedPreferencesString(activity, "selectedCarParkType", value)

                        // Every option code whose layer equals the new type writes its id, so when
                        // several match, the last one written stays.
                        for((id, layer) in DrivingMapLayer.carParkOptionCodes) {
                            if (layer == Main.selectedCarParkType) {
                                UiHelper.setSharedPreferencesString(activity, "Map Layer Driving Car Park", id.toString())
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only logs the call; nothing is forwarded.
     */
    override fun sendPayload(action: String, data: String, headerBtn: String) {
        Helpers.appendAndLog(StringBuilder("[cp] onRouteChange action = $action , data = $data ,button ="), headerBtn)
    }

    /**
     * Replaces the current web view with a new one loading backupUrl, and keeps switchIndex as its
     * retryCount. The new content replaces everything in the root layout.
     */
    override fun onSwitchChanged(switchIndex: Int) {
        webView = NewWebView(activity)
        webView.retryCount = switchIndex
        webView.setupWebView(title, backupUrl, true, "CarParkWebView", fromView, true, "", currentView = getBaseWebView())
        StringHelper.logConcat("Open Backup Url = ",backupUrl)

        mainLayout.root.removeAllViews()
        mainLayout.root.addView(webView.contentLayout())
        webView.setActive(true)
    }

    /**
     * The URL takes one of three shapes, and stationId wins over parkId. With baseurl B/carpark/,
     * params Q and type A, the default is B/carpark/Q&showHeaderBar=N&car_type=A. A stationId S9
     * gives B/station-detail/S9Q&showHeaderBar=Y&car_type=A. jumpToPark with parkId P1 gives
     * B/carpark/detailQ&showHeaderBar=Y&park_id=P1, with car_type added through
     * Helpers.appendTwoStrings.
     */
    private fun buildUrl(baseurl: String, parkId: String, stationId: String, jumpToPark: Boolean = false): String{
        var new_url: String
        val params = FocusFinderUtil.buildQueryString(activity, false)
        StringHelper.logConcat("get param ", params)

        val car_type = Main.selectedCarParkType
        new_url = baseurl + params + "&showHeaderBar=N&car_type=" + car_type
        if (stationId.isNotEmpty()){
            // Removing "carpark/" puts the station detail path next to carpark/ under the same
            // base.
            val temp_url = baseurl.replace("carpark/","")
            new_url = temp_url + "station-detail/" + stationId + params + "&showHeaderBar=Y&car_type=" + car_type
        } else if (jumpToPark && parkId.isNotEmpty()){
            new_url = Helpers.appendTwoStrings(StringBuilder(baseurl + "detail" + params + "&showHeaderBar=Y&park_id=" + parkId), "&car_type=", car_type)
        }

        return new_url
    }

    fun getBaseWebView(): LinearLayout {
        // The same root is handed to the activity and to every setupWebView call, and it is
        // resized to -1 by -1 each time.
        SharedHelpers.setLinearLayoutSize(-1, -1, mainLayout.root)
        return mainLayout.root
    }

    fun pauseWebView() {
        webView.setActive(false)
    }

    /**
     * Each call inflates a new layout, so views and listeners from an earlier open are not reused.
     */
    fun openCarParkPage(fromView: String, parkId: String = "", stationId: String = "", jumpToPark: Boolean = false){
        val inflater = LayoutInflater.from(activity)
        mainLayout = LayoutBinder.inflateBaseWebView(inflater)
        this.fromView = fromView
        title = activity.getString(R.string.shortcut_CARPARK)
        activity.webViewLayout = getBaseWebView()

        if (Main.cpConfigData.isNotEmpty()){
            val cpConfig = JSONObject(Main.cpConfigData).getJSONObject("urlConfig")
            val urlMain = cpConfig.getString("url")
            val urlBackup =  cpConfig.getString("urlFailover")
            timeoutSeconds = cpConfig.getInt("timeout")
            url = urlMain

            // The failover URL gets the same parameters as the main one, so switching over keeps
            // the same park or station.
            backupUrl = buildUrl(urlBackup, parkId, stationId, jumpToPark)
        }
        fullUrl = buildUrl(url, parkId, stationId, jumpToPark)

        // Set up the timeout mechanism
        val timeoutMillis = (timeoutSeconds * 1000).toLong()
        // Register the timeout callback

        webView = NewWebView(activity)
        // The web view is given the base layout root as its current view.
        webView.setupWebView(title, fullUrl,true, "CarParkWebView", this.fromView, true, "", currentView = getBaseWebView())
        // After timeoutMillis (5000 ms with the default 5 seconds), WebViewTimeoutRunnable
        // receives the web view and a callback that switches to the backup URL through
        // onSwitchChanged(0).
        webView.mainHandler.postDelayed(WebViewTimeoutRunnable(webView, timeoutMillis) { onSwitchChanged(0) }, timeoutMillis)

        mainLayout.root.removeAllViews()
        mainLayout.root.addView(webView.contentLayout())
        webView.setActive(true)

        // These posts go through new main-looper Handlers rather than webView.mainHandler, so the
        // detach listener below does not remove them.
        Handler(Looper.getMainLooper()).postDelayed(BookmarkSyncTask(this, 0), 1000)
        Handler(Looper.getMainLooper()).postDelayed(BookmarkSyncTask(this, 1), 1200)

        // Clear the callback when the webView's parent layout is detached
        mainLayout.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                // This reads webView at detach time, so it clears the handler of whichever view is
                // current, including a pending timeout runnable.
                webView.mainHandler.removeCallbacksAndMessages(null)
            }
        })
    }

    // region the car park page opened at one car park (ActivityTask 0, CarParkNavigator)
    /** Opens the car park page for [parkId], coming from [fromView]; [jumpToPark] opens that car park's detail at once. */
    fun loadCarPark(fromView: String, jumpToPark: Boolean, parkId: String) = openCarParkPage(fromView, parkId, "", jumpToPark)
    // endregion
}
