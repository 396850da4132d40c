package com.google.android.material.textfield

import android.view.View
import app.listener.XbiWebViewHandler
import app.menu.StandardMenuPopup
import app.routesearch.RouteSearchP2PDetailPresenter
import app.routesearch.RouteSearchView
import com.galbefen.view.webview.WebViewController

/**
 * Attach-state listener of several owners, chosen by kind: when the owner's view leaves the window,
 * its web view is paused (2) or stopped (3), the menu popup drops its layout listener (7), the
 * route detail stops its pending updates (17) and the route search its auto refresh (18). Other
 * kinds do nothing.
 */
class DetachListener(private val kind: Int, private val owner: Any) : View.OnAttachStateChangeListener {

    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
        when (kind) {
            2 -> (owner as WebViewController).pauseWebView()
            3 -> (owner as XbiWebViewHandler).stopWebView()
            7 -> {
                val popup = owner as StandardMenuPopup
                val observer = popup.treeObserver
                if (observer != null) {
                    // A dead observer can't remove listeners, so the view's current one is used.
                    if (!observer.isAlive) popup.treeObserver = v.viewTreeObserver
                    popup.treeObserver.removeGlobalOnLayoutListener(popup.globalLayoutListener)
                }
                v.removeOnAttachStateChangeListener(this)
            }
            17 -> (owner as RouteSearchP2PDetailPresenter).uiHandler.removeCallbacksAndMessages(null)
            18 -> (owner as RouteSearchView).stopAutoRefresh()
        }
    }
}
