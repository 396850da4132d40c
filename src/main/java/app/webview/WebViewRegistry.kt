package app.webview

import com.galbefen.view.webview.WebViewBridge

/**
 * The web view module on screen. NewWebView sets it when it loads a module, and the page's
 * messages and the failover switch go to it; null when the module name is unknown.
 */
object WebViewRegistry {
    @JvmStatic
    var current: WebViewBridge? = null
}
