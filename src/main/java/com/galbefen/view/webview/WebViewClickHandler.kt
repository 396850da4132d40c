/*
 * Maps one callback to six actions chosen by kind: kinds 0 to 3 take a clicked View and send a
 * MapControl event to the owner's web view, opening the map for 0 and 2 and closing it for 1 and
 * 3, kind 4 sends Refresh, and other kinds take a Boolean.
 */
package com.galbefen.view.webview

import android.view.View

class WebViewClickHandler : Function1<Any, Unit> {

    val kind: Int
    val owner: WebViewController

    constructor(owner: WebViewController, kind: Int) {
        this.kind = kind
        this.owner = owner
    }

    override fun invoke(flag: Any) {
        when (this.kind) {
            0 -> {
                flag as View

                owner.webView.enqueueEvent("MapControl", "{ MapOpen: true }")
            }
            1 -> {
                flag as View
                owner.webView.enqueueEvent("MapControl", "{ MapOpen: false }")
            }
            2 -> {
                flag as View

                owner.webView.enqueueEvent("MapControl", "{ MapOpen: true }")
            }
            3 -> {
                flag as View

                owner.webView.enqueueEvent("MapControl", "{ MapOpen: false }")
            }
            4 -> {
                flag as View

                owner.webView.enqueueEvent("Refresh", "true")
            }
            else -> {
                // Kind 5 comes from initialize: true rebuilds loadUrl from url and reloads the
                // page, while false changes nothing.
                flag as Boolean
                val success = flag
                if (success) {
                    owner.loadUrl = owner.buildUrl(owner.url)
                    owner.loadWebView()
                }
            }
        }
    }
}
