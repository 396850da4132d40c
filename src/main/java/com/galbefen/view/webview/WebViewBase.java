package com.galbefen.view.webview;

/**
 * Declares no members, so subclasses inherit nothing beyond Object.
 */
public abstract class WebViewBase {
}
