/*
 * Exposes JavaScript bridge methods to a NewWebView page. Most methods parse a URI-style string
 * from the page, reading query parameters such as app_action, app_data, url and tel, and app_data
 * is Base64-decoded into JSON text. Bridge calls arrive off the main thread, so work that touches
 * views, dialogs or WebView settings is posted with runOnUiThread or launched on Dispatchers.Main.
 * Actions that are not handled here go to UiHelper.handleRedirect, whose result is returned to the
 * page.
 */
package app.ui4

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.lifecycleScope
import app.webview.WebViewRegistry
import app.ui3.LoadingRunnable
import app.util2.DialogClickListener2
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class WebAppInterface(
    @JvmField val webPage: NewWebView,
    @JvmField val token: String?,
    @JvmField val defaultTitle: String,
    @JvmField val homeUrl: String
) {

    @android.webkit.JavascriptInterface
    fun appAction(message: String): String {
        val currentTimeMillis = System.currentTimeMillis()
        // Drops a message identical to the previous one within 200 ms without updating the stored
        // time. For example, the same message at 0, 150 and 250 ms runs at 0 and 250, because 250
        // − 0 ≥ 200.
        if (message == webPage.lastMessage && currentTimeMillis - webPage.lastMessageTime < 200) {
            return ""
        }
        webPage.lastMessageTime = currentTimeMillis
        webPage.lastMessage = message
        UiHelper.logDebug("[nmv] appAction: $message")
        val uri = Uri.parse(message)
        val queryParameter = uri.getQueryParameter("app_action")
        // A missing app_data parameter is passed to decodeBase64 as the text "null".
        val base64 = UiHelper.decodeBase64("${uri.getQueryParameter("app_data")}")
        if (queryParameter != null) {
            // Four actions are handled here and return an empty string. Every other non-null
            // action falls through to handleRedirect.
            when (queryParameter) {
                "LEAVEWEBAPP" -> {
                    webPage.activity.runOnUiThread(AdapterItemClickListener(webPage, 2))
                    return ""
                }
                "COPY_TO_CLIPBOARD" -> {
                    UiHelper.logDebug("[nmv] appAction copy clipborad action = $queryParameter $base64")
                    // org.json throws JSONException when the decoded data is not a JSON object or
                    // lacks "text", and that exception leaves appAction.
                    val text = JSONObject(base64).getString("text")
                    (webPage.activity.getSystemService("clipboard") as ClipboardManager).setPrimaryClip(
                        ClipData.newPlainText("label", text)
                    )
                    return ""
                }
                "phoneCall" -> {
                    UiHelper.logDebug("[nmv] appAction phone Call action = $queryParameter $base64")
                    val phoneNum = JSONObject(base64).getString("tel")
                    if (phoneNum.isNotEmpty()) {
                        UiHelper.logDebug("[nwv] phoneCall no. = $phoneNum")
                        // Opens the dialer pre-filled with the number without placing the call,
                        // and returns "" even when no dialer activity exists.
                        return try {
                            val intent = Intent("android.intent.action.DIAL")
                            intent.data = Uri.parse("tel:$phoneNum")
                            webPage.activity.startActivity(intent)
                            ""
                        } catch (ignored: ActivityNotFoundException) {
                            ""
                        }
                    }
                    return ""
                }
                "SHOW_POPUP" -> {
                    UiHelper.logDebug("[nmv] appAction show popup action = $queryParameter $base64")
                    val shouldShow = JSONObject(base64).getBoolean("isShow")
                    UiHelper.logDebug("[nmv] appAction show popup data = " + JSONObject(base64) + " ||  " + shouldShow)
                    // LoadingRunnable receives isShow on the UI thread; a missing or non-boolean
                    // isShow makes getBoolean throw first.
                    webPage.activity.runOnUiThread(LoadingRunnable(shouldShow, webPage))
                    return ""
                }
            }
            Helpers.logConcat("[nmv] appAction action = ", queryParameter, " , data = ", base64)
            val redirectResult = UiHelper.handleRedirect(webPage.activity, queryParameter, base64, token)
            Helpers.logConcat("[nmv] appAction action = ", queryParameter, " , result = ", redirectResult)
            return redirectResult
        }
        return ""
    }

    @android.webkit.JavascriptInterface
    fun appData(appData: String) {
        WebViewRegistry.current?.handleMessage(appData)
    }

    @android.webkit.JavascriptInterface
    fun getLocation(): String {
        // With no current location, the page receives null coordinates and a rotation of 0.
        val location = webPage.activity.currentLocation
        return if (location != null) {
            val lat = location.latitude
            val loc = webPage.activity.currentLocation
            // Location is read a second time, so if it became null the longitude is written as
            // null in the JSON.
            val lon = loc?.longitude
            // The compass heading is used only once the map is ready; otherwise the rotation is 0.
            val rot: Any = if (webPage.mapReady) webPage.map.compassHeading else 0
            UiHelper.logDebug("[nmv] get location: $lat $lon $rot")
            "{ \"lat\": $lat, \"lng\": $lon, \"rotationDegree\": $rot}"
        } else {
            "{ \"lat\": null, \"lng\": null, \"rotationDegree\": 0}"
        }
    }

    @android.webkit.JavascriptInterface
    fun onRouteChange(newPath: String) {
        val url = webPage.currentUrl
        UiHelper.logDebug("[nwv] onRouteChange $newPath")
        val uri = Uri.parse(newPath)
        Helpers.logConcat(
            "[nwv] onRouteChange click app_action: ", uri.getQueryParameter("app_action"), " || app_data: ",
            uri.getQueryParameter("app_data")
        )
        val queryParameter = uri.getQueryParameter("app_action")
        val base64 = UiHelper.decodeBase64("${uri.getQueryParameter("app_data")}")
        val headerTitle = "${uri.getQueryParameter("app_header_title")}"
        val headerBtn = "${uri.getQueryParameter("app_header_btn")}"
        // A missing app_header_title arrives as the text "null", so it is treated the same as an
        // empty title and the defaultTitle is shown with mode 2.
        if (headerTitle.isNotEmpty() && headerTitle != "null") {
            UiHelper.logDebug("[nwv] onRouteChange title $headerTitle")
            webPage.activity.runOnUiThread(WebBridgeRunnable(webPage, headerTitle, 1))
        } else {
            webPage.activity.runOnUiThread(WebBridgeRunnable(webPage, defaultTitle, 2))
        }
        // The title is updated before this check, so a route change without an action or with data
        // that is not valid JSON still changes the header.
        if (queryParameter == null || !UiHelper.isValidJson(base64)) {
            return
        }
        webPage.activity.runOnUiThread(AdapterItemClickListener(webPage, 0))
        // The action, data and header button text go to the registered current web view, and
        // nothing is sent when none is registered.
        WebViewRegistry.current?.sendPayload(queryParameter, base64, headerBtn)
    }

    @android.webkit.JavascriptInterface
    fun openLink(data: String) {
        val url = webPage.currentUrl
        UiHelper.logDebug("[nwv] openLink $data")
        // An absent url parameter becomes the non-empty text "null" through toString.
        var queryParameter = Uri.parse(data).getQueryParameter("url").toString()
        // Links are opened in this view only when a homeUrl is configured.
        if (homeUrl.isNotEmpty()) {
            if (queryParameter.isNotEmpty() && queryParameter[queryParameter.length - 1] == '=') {
                queryParameter = queryParameter.substring(0, queryParameter.length - 1)
            }
            UiHelper.logDebug("[nwv] openLink url = $queryParameter")
            webPage.activity.runOnUiThread {
                // JavaScript is switched off for this WebView before the new URL loads, and stays
                // off afterward.
                webPage.webLayout.newWebViewWebView.settings.javaScriptEnabled = false
                webPage.loadUrl(queryParameter, true)
            }
        }
    }

    @android.webkit.JavascriptInterface
    fun openLinkOs(data: String) {
        val url = webPage.currentUrl
        UiHelper.logDebug("[nwv] openLinkOs $data")
        // orEmpty turns a missing url into "", so no intent is started in that case.
        val queryParameter = Uri.parse(data).getQueryParameter("url").orEmpty()
        if (queryParameter.isNotEmpty()) {
            val intent = Intent("android.intent.action.VIEW")
            intent.data = Uri.parse(queryParameter)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            // With the component and selector cleared, the system chooses the target from the VIEW
            // action, the URI and the browsable category.
            intent.component = null
            intent.selector = null
            // Unlike the phoneCall action in appAction, this startActivity is not wrapped in a
            // try, so ActivityNotFoundException can reach the caller.
            webPage.activity.startActivity(intent)
        }
    }

    @android.webkit.JavascriptInterface
    fun phoneCall(data: String) {
        val url = webPage.currentUrl
        UiHelper.logDebug("[nwv] phoneCall $data")
        // A missing tel parameter becomes the text "null" and still passes the isNotEmpty check.
        val queryParameter = Uri.parse(data).getQueryParameter("tel").toString()
        if (queryParameter.isNotEmpty()) {
            UiHelper.logDebug("[nwv] phoneCall no. = $queryParameter")
            val intent = Intent("android.intent.action.DIAL")
            intent.data = Uri.parse("tel:$queryParameter")
            // ActivityNotFoundException is not caught here, unlike in the phoneCall branch of
            // appAction.
            webPage.activity.startActivity(intent)
        }
    }

    @android.webkit.JavascriptInterface
    fun saveImageCache(cacheData: String) {
        val url = webPage.currentUrl
        UiHelper.logDebug("[nwv] cache $cacheData")
        // Only non-empty, valid JSON is handed to FileSaveCoroutine, which runs in the activity's
        // lifecycleScope and is cancelled when that lifecycle is destroyed.
        if (cacheData.isNotEmpty() && UiHelper.isValidJson(cacheData)) {
            webPage.activity.lifecycleScope.launch(Dispatchers.Main, block = FileSaveCoroutine(cacheData, webPage))
        }
    }

    @android.webkit.JavascriptInterface
    fun sendDebugMsg(message: String) {
        val url = webPage.currentUrl
        UiHelper.logDebug("[nmv] debug message: $message")
        // Shows the page's text in a dialog on the UI thread, with a single confirm button handled
        // by DialogClickListener2 mode 1.
        webPage.activity.runOnUiThread {
            AlertDialog.Builder(webPage.activity).setMessage(message)
                .setPositiveButton(R.string.general_confirm, DialogClickListener2(1))
                .show()
        }
    }
}
