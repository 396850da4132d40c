/*
 * Keeps three LinearLayout rows and a WebView as public final fields, set once by the constructor.
 * The rows share a type, so only their position tells which is top, middle or bottom. The WebView
 * is stored as given, with no page loaded and no settings applied here.
 */
package app.binding;

import android.webkit.WebView;
import android.widget.LinearLayout;

public final class WebPanelBinding {
    public final LinearLayout topRow;
    public final LinearLayout middleRow;
    public final LinearLayout bottomRow;
    public final WebView webView;

    public WebPanelBinding(LinearLayout topRow, LinearLayout middleRow, LinearLayout bottomRow, WebView webView) {
        this.topRow = topRow;
        this.middleRow = middleRow;
        this.bottomRow = bottomRow;
        this.webView = webView;
    }
}
