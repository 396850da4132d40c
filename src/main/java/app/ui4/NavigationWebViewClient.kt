/*
 * Drives an in-app web view. It swaps the header's left button as back history appears, records
 * queue ticket refreshes, and refreshes two activity helpers when a page becomes visible. It also
 * routes every navigation request itself. Both error handlers share host.retryCount: a failure on
 * redirectUrl below host.maxRetries increments it and reports the new count through
 * WebViewRegistry.current. Once the count reaches the limit, the error handlers call
 * host.switchJavascriptStatus instead. shouldOverrideUrlLoading always returns true, so each URL
 * is handed to another app, acted on as a deep link, reloaded through host.loadUrl, or dropped.
 */
package app.ui4

import android.content.Intent
import android.view.Gravity
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.net.toUri
import app.util2.UiHelper
import app.webview.WebViewRegistry
import com.galbefen.Main
import com.galbefen.R

/**
 * An empty baseUrl matches every URL in the deep-link check. excludedUrls are always opened
 * outside the app. leftAlignTitle both left-aligns the title at the history root and enables the
 * app_action deep-link branch.
 */
class NavigationWebViewClient(
    private val host: NewWebView,
    private val baseUrl: String,
    private val excludedUrls: ArrayList<String>,
    private val leftAlignTitle: Boolean,
    private val screenName: String,
    private val redirectUrl: String,
    private val showNavButton: Boolean
) : WebViewClient() {
    
    override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        UiHelper.logd("[nwv] doUpdateVisitedHistory ${url?.take(150)}, $isReload, ${host.webLayout.newWebViewWebView.canGoBack()}")
        super.doUpdateVisitedHistory(view, url, isReload)

        // canGoBack is read after super, so the header matches the history that includes this
        // entry: a home icon at the root, a back icon otherwise, both wired to
        // host.backClickListener.
        if (!host.webLayout.newWebViewWebView.canGoBack()) {
            if (showNavButton) HeaderController.configureLeftButton(host.HeaderView, host.backClickListener, R.drawable.bottom_home, true)
            if (leftAlignTitle) host.HeaderView.binding.zoom0Label.gravity = Gravity.START
        } else {
            if (showNavButton) HeaderController.configureLeftButton(host.HeaderView, host.backClickListener, R.drawable.back, false)
        }
    }
    
    override fun onLoadResource(view: WebView?, url: String?) {
        UiHelper.logd("[nwv] onLoadResource $url")
        // Record an action when the queue ticket data is requested
        if (url?.startsWith("https://smd.hkemobility.gov.hk/TDQTicket/getqts") == true) {
            UiHelper.record("WEBVIEW_REFRESH_TDQTS")
        }
        super.onLoadResource(view, url)
    }
    
    override fun onPageCommitVisible(view: WebView?, url: String?) {
        super.onPageCommitVisible(view, url)
        UiHelper.logd("[nwv] onPageCommitVisible: $url")
        host.activity.pageCommitHandler.refresh()
        host.activity.pageCommitNotifier.refresh()
    }
    
    override fun onPageFinished(view: WebView, url: String) {
        // isLoaded is set for every finished URL and is not cleared by any method here.
        host.isLoaded = true
        UiHelper.logd("[nwv] onPageFinished: $url")
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Error when webLoadUrl
        val errorCode = error?.errorCode
        val errorMsg = error?.description
        val retry = host.retryCount
        val requestUri = request?.url
        UiHelper.logd("[nwv] error: $errorCode | $errorMsg | retry: $retry | request: $requestUri")
        val maxRetries = host.maxRetries
        // Example with maxRetries 3: the first three failures on redirectUrl raise retryCount to
        // 1, 2, 3 and report each value. From then on, every error on any URL calls
        // switchJavascriptStatus. Failures on other URLs below the limit change nothing.
        if (request?.url?.toString() == redirectUrl && host.retryCount < maxRetries) {
            host.retryCount++
            WebViewRegistry.current?.onSwitchChanged(host.retryCount)
        } else if (host.retryCount >= maxRetries) {
            host.switchJavascriptStatus()
        }
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, response: WebResourceResponse?) {
        // Error when webLoadUrl
        if (request != null && response != null) {
            UiHelper.logd("[nwv] onReceivedHttpError request: ${request.getUrl()} | errorResponse: ${response.getStatusCode()}")

            val errorResponse = response.statusCode
            val maxRetries = host.maxRetries

            // Only non-200 responses can trigger a retry. redirectUrl is parsed and compared with
            // the whole request URI, so query and path must match exactly.
            if (errorResponse != 200) {
                val requestUri = request.url
                UiHelper.logd("[nwv] shouldRedirect url: $redirectUrl")
                UiHelper.logd("[nwv] shouldRedirect requestUri: $requestUri")
                val shouldRedirect = redirectUrl.toUri() == requestUri
                UiHelper.logd("[nwv] shouldRedirect [$requestUri]: $shouldRedirect")
                // Check if the problem is with the specific URL
                if (redirectUrl.toUri() == requestUri && host.retryCount < maxRetries) {
                    host.retryCount++
                    // Handle specific URL replacement
                    if (screenName == "QueueTicketingSystemView") {
                        host.loadUrl("https://www.td.gov.hk/qts/?lang=${if (Main.languageCode == "EN") "en" else if (Main.languageCode == "SC") "sc" else "tc"}", true)
                    }
                    WebViewRegistry.current?.onSwitchChanged(host.retryCount)
                    super.onReceivedHttpError(view, request, response)
                    // Returning here skips the limit check below, so a counted retry never also
                    // switches JavaScript status in the same call.
                    return
                }
            }

            // Reached for other URLs, for status 200, and for redirectUrl once retries are used
            // up.
            if (host.retryCount >= maxRetries) {
                host.switchJavascriptStatus()
            }
        }
        super.onReceivedHttpError(view, request, response)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val url = request?.url.toString()
        UiHelper.logd("[nwv] shouldOverrideUrlLoading WebResourceRequest request: $request | $url")
        val isPdf = url.lowercase().endsWith(".pdf")
        // In prod builds only Main.deeplinkUrl counts as a deep link; other builds also accept a
        // fixed staging prefix. The URL is lowercased first, so the prefix only matches if it is
        // lowercase.
        val isDeeplink = if (Main.buildFlavor == "prod") {
            url.lowercase().startsWith(Main.deeplinkUrl)
        }else{
            url.lowercase().startsWith(Main.deeplinkUrl) || url.lowercase().startsWith("https://staging.hkemobility.gov.hk")
        }
        val isCustomHost = if(baseUrl.isNotEmpty()) url.contains(baseUrl) else true
        UiHelper.logd("[nwv] shouldOverrideUrlLoading $url | isPdf: $isPdf | isDeeplink: $isDeeplink")

        // Branch order matters. The three fixed toll-rate pages (one per language) and any
        // excludedUrls entry go to an external ACTION_VIEW handler, even if they end in .pdf or
        // are deep links.
        if (url in listOf("https://www.td.gov.hk/en/transport_in_hong_kong/tunnels_and_bridges_n/toll_matters/toll_rates_of_road_tunnels_and_lantau_link/index.html", "https://www.td.gov.hk/tc/transport_in_hong_kong/tunnels_and_bridges_n/toll_matters/toll_rates_of_road_tunnels_and_lantau_link/index.html", "https://www.td.gov.hk/sc/transport_in_hong_kong/tunnels_and_bridges_n/toll_matters/toll_rates_of_road_tunnels_and_lantau_link/index.html") || excludedUrls.contains(url)) {
            val nextIntent = Intent(Intent.ACTION_VIEW)
            nextIntent.data = url.toUri()
            host.activity.startActivity(nextIntent)
        }else if (isPdf) {
            val pdfIntent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(url.toUri(), "application/pdf")
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            // When no app resolves the PDF intent, the URL is sent as a plain view intent to one
            // fixed browser package.
            if (pdfIntent.resolveActivity(host.activity.packageManager) != null) {
                host.activity.startActivity(Intent.createChooser(pdfIntent, "Select PDF viewer"))
            } else {
                val webIntent = Intent(Intent.ACTION_VIEW, url.toUri()).apply {
                    setPackage("com.android.chrome")
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }

                host.activity.startActivity(webIntent)
            }

        } else if (isCustomHost && leftAlignTitle && isDeeplink) {
            UiHelper.logd("[nwv] xbiWebView click url | $url")
            val redirectUri = url.toUri()
            val appAction = redirectUri.getQueryParameter("app_action")
            UiHelper.logd("[nwv] xbiWebView click app_action | ${appAction} app_data | ${redirectUri.getQueryParameter("app_data")}")
            // app_data is Base64 decoded. The redirect runs only when app_action is present and
            // the decoded text is non-empty.
            val redirectData  =  UiHelper.decodeBase64(redirectUri.getQueryParameter("app_data").toString())
            if (appAction != null && redirectData != "") {
                UiHelper.handleRedirect(host.activity, appAction, redirectData, screenName)
            }
            // Unless the action is ControlPoint, the deep link is also reloaded in this view with
            // JavaScript turned off, and only while the content layout is on screen.
            if (redirectUri.getQueryParameter("action") != "ControlPoint") {
                if (UiHelper.isViewVisibleOnScreen(host.contentLayout())) {
                    UiHelper.logd("[nwv] shouldOverrideUrlLoading isOnScreen true1 | $url")
                    host.webLayout.newWebViewWebView.settings.javaScriptEnabled = false
                    host.loadUrl(url, true)
                }
            }
        }else if (isDeeplink) {
            if (UiHelper.isViewVisibleOnScreen(host.contentLayout())) {
                UiHelper.logd("[nwv] shouldOverrideUrlLoading isOnScreen true | $url")
                val uri = url.toUri()
                // A p2pPt action shows a ride destination only when dlat and dlon both parse as
                // doubles, for example dlat=22.3&dlon=114.1. A malformed number does nothing, and
                // any other deep link goes to an external ACTION_VIEW intent.
                if (uri.getQueryParameter("action") != null && uri.getQueryParameter("action") == "p2pPt") {
                    val dLat = uri.getQueryParameter("dlat")?.toDoubleOrNull()
                    val dLng = uri.getQueryParameter("dlon")?.toDoubleOrNull()
                    val dName = uri.getQueryParameter("dlocname")
                    if (dLat != null && dLng != null) {
                        UiHelper.showRideDestination(host.activity, screenName, dLat, dLng, dName)
                    }
                }else {
                    val pdfIntent = Intent(Intent.ACTION_VIEW)
                    pdfIntent.data = url.toUri()
                    host.activity.startActivity(pdfIntent)
                }
            }else {
                UiHelper.logd("[nwv] shouldOverrideUrlLoading isOnScreen false | $url")
            }
        } else {
            UiHelper.logd("[nwv] shouldOverrideUrlLoading isOnScreen: ${UiHelper.isViewVisibleOnScreen(host.contentLayout())}")
            // Ordinary links load in place only while the content is visible. Off screen they are
            // dropped, because true is still returned.
            if (UiHelper.isViewVisibleOnScreen(host.contentLayout())) {
                UiHelper.logd("[nwv] shouldOverrideUrlLoading isOnScreen true | $url")
                host.loadUrl(url , true)
            } else {
                UiHelper.logd("[nwv] shouldOverrideUrlLoading isOnScreen false | $url")
            }
        }
        // Returning true on every path stops WebView from loading any URL by itself.
        return true
    }
}
