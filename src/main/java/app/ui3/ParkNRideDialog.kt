/*
 * Builds a cancelable Android Dialog from one JSON object: it inflates a layout, checks that the
 * required child views exist, binds them to fields, sets the dialog width, and fills the title
 * from the data. An HTML fragment from the data gets font-size and theme placeholders replaced and
 * is loaded into a WebView that has JavaScript, a JsBridge and a ModalWebViewClient. Four action
 * views get click listeners built from the place's name, coordinates and ids. Every lateinit field
 * is assigned only inside createDialog, so that call must come before any other code reads them.
 * The close, bridge, client and action listeners all receive this instance.
 */
package app.ui3

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.webkit.WebView
import app.clicks.StreetViewClickListener
import app.ui2.ActionClickListener
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds the views of one dialog. Each createDialog call builds a new Dialog and rebinds every
 * lateinit field to it.
 */
class ParkNRideDialog(val activity: MainActivity) {

    /**
     * Reading any lateinit field before createDialog has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: Dialog;
    lateinit var close: LinearLayout;
    lateinit var view: LinearLayout;
    lateinit var title: TextView;
    lateinit var header: LinearLayout;
    lateinit var actionMenu1: LinearLayout;
    lateinit var actionMenu2: LinearLayout;
    lateinit var actionMenu3: LinearLayout;
    lateinit var actionMenu4: LinearLayout;
    lateinit var actionMenu1Label: TextView;
    lateinit var actionMenu2Label: TextView;
    lateinit var actionMenu3Label: TextView;
    lateinit var actionMenu4Label: TextView;
    lateinit var actionView: LinearLayout;
    lateinit var main: LinearLayout;
    lateinit var webView: WebView;
    lateinit var container: LinearLayout;

    /**
     * Read once at construction. It turns the 50 dp margin into pixels for the width and turns
     * font dimensions back out of pixels.
     */
    val density = this.activity.getResources().getDisplayMetrics().density;
    /**
     * These defaults are overwritten in createDialog before they are put into the HTML.
     */
    var textSizeLarge = 16.0F
    var textSizeNormal = 14.0F
    var textSizeNormalAlt = 14.0F

    /**
     * Runs at construction, so the theme colors are set before any createDialog call.
     */
    init {
        UiHelper.themeColors(Main.currentTheme, Main.currentMode);
    }


    /**
     * Returns the dialog without showing it. data must contain "id", "shape", "name" and
     * "pnrHmtl", and "pnrHtmlReplace" too when the HTML is not empty; otherwise getString or
     * getJSONObject throws JSONException.
     */
    fun createDialog(data: JSONObject): Dialog {

        // A new Dialog on each call, so a dialog built earlier is no longer reachable through
        // this.dialog.
        this.dialog = Dialog(activity);

        UiHelper.logDebug("PARK N RIDE DATA =" + data);


        val inflater: LayoutInflater = this.activity.getLayoutInflater();
        // Inflating with a null root drops the layout_* attributes of the XML root, so the width
        // is set in code further down.
        val view = inflater.inflate(R.layout.park_n_ride_dialog_new, null, false);

        // Every view the layout is expected to contain must be present
        var found: View? = view!!.findViewById<LinearLayout>(R.id.park_n_ride_close);
        // Each check throws an NPE that names the missing resource, so a broken layout fails here
        // with a clear message instead of at a bare !! lookup after setContentView.
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_close))
        }
        found = view!!.findViewById<ImageView>(R.id.park_n_ride_close_img);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_close_img))
        }
        found = view!!.findViewById<TextView>(R.id.park_n_ride_dialog_action_menu1_label);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_action_menu1_label))
        }
        found = view!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_action_menu1_view);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_action_menu1_view))
        }
        found = view!!.findViewById<ImageView>(R.id.park_n_ride_dialog_action_menu2_img);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_action_menu2_img))
        }
        found = view!!.findViewById<TextView>(R.id.park_n_ride_dialog_action_menu2_label);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_action_menu2_label))
        }
        found = view!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_action_menu2_view);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_action_menu2_view))
        }
        found = view!!.findViewById<ImageView>(R.id.park_n_ride_dialog_action_menu3_img);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_action_menu3_img))
        }
        found = view!!.findViewById<TextView>(R.id.park_n_ride_dialog_action_menu3_label);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_action_menu3_label))
        }
        found = view!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_action_menu3_view);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_action_menu3_view))
        }
        found = view!!.findViewById<ImageView>(R.id.park_n_ride_dialog_action_menu4_img);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_action_menu4_img))
        }
        found = view!!.findViewById<TextView>(R.id.park_n_ride_dialog_action_menu4_label);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_action_menu4_label))
        }
        found = view!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_action_menu4_view);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_action_menu4_view))
        }
        found = view!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_action_view);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_action_view))
        }
        found = view!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_container);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_container))
        }
        found = view!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_data_view);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_data_view))
        }
        found = view!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_header);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_header))
        }
        found = view!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_main);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_main))
        }
        found = view!!.findViewById<TextView>(R.id.park_n_ride_dialog_title);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_title))
        }
        found = view!!.findViewById<WebView>(R.id.park_n_ride_dialog_webview);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.park_n_ride_dialog_webview))
        }
        found = view!!.findViewById<ImageView>(R.id.spark_n_ride_dialog_action_menu1_img);
        if (found==null) {
            throw NullPointerException("Missing required view with ID: "+
                    view!!.resources.getResourceName(R.id.spark_n_ride_dialog_action_menu1_img))
        }

        // The window background is made transparent before the content is attached.
        Helpers.setDialogBackground(dialog, android.R.color.transparent);
        // A touch outside cancels the dialog, and setCancelable(true) further down also lets the
        // back key cancel it.
        this.dialog!!.setCanceledOnTouchOutside(true);
        // The inflated root must be a LinearLayout, or this cast throws ClassCastException.
        this.dialog!!.setContentView(view as LinearLayout);

        // Dialog.findViewById searches the content view, so these lookups only work after
        // setContentView. The !! turns a missing id into an NPE.
        this.close = this.dialog!!.findViewById<LinearLayout>(R.id.park_n_ride_close)!!;
        this.view = this.dialog!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_view_new)!!;
        this.title = this.dialog!!.findViewById<TextView>(R.id.park_n_ride_dialog_title)!!;
        this.header = this.dialog!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_header)!!;
        this.actionMenu1 = this.dialog!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_action_menu1_view)!!;
        this.actionMenu2 = this.dialog!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_action_menu2_view)!!;
        this.actionMenu3 = this.dialog!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_action_menu3_view)!!;
        this.actionMenu4 = this.dialog!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_action_menu4_view)!!;
        this.actionMenu1Label = this.dialog!!.findViewById<TextView>(R.id.park_n_ride_dialog_action_menu1_label)!!;
        this.actionMenu2Label = this.dialog!!.findViewById<TextView>(R.id.park_n_ride_dialog_action_menu2_label)!!;
        this.actionMenu3Label = this.dialog!!.findViewById<TextView>(R.id.park_n_ride_dialog_action_menu3_label)!!;
        this.actionMenu4Label = this.dialog!!.findViewById<TextView>(R.id.park_n_ride_dialog_action_menu4_label)!!;
        this.actionView = this.dialog!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_action_view)!!;
        this.main = this.dialog!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_main)!!;
        this.webView = this.dialog!!.findViewById<WebView>(R.id.park_n_ride_dialog_webview)!!;
        this.container = this.dialog!!.findViewById<LinearLayout>(R.id.park_n_ride_dialog_container)!!;

        this.dialog!!.setCancelable(true);

        Helpers.setContentDescription(activity.getString(R.string.talkback_close),
            activity.getString(R.string.talkback_button), this.close);
        // The close view's click goes to ActionClickListener with code 17 and this instance.
        this.close.setOnClickListener(ActionClickListener(17, this));

        // Width is Main.counterU minus 50 dp in pixels, truncated. For example, 1080 − 50 × 2.75 =
        // 942.5, which becomes 942. Height wraps the content.
        var dialogWidth = (Main.counterU -50*this.density).toInt();
        val lp = FrameLayout.LayoutParams(
            dialogWidth,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        this.view.setLayoutParams(lp);


        // "id" is required. "epid" is optional and stays an empty string when absent.
        var id = data.getString("id");
        var epid = "";
        if (data.has("epid")) {
            epid = data.getString("epid");
        }
        var shape = data.getString("shape");
        // "shape" is a string that holds a JSON array whose first two items parse as doubles. For
        // example, "[1.35, 103.8]" gives lat 1.35 and lng 103.8. Fewer than two items throws
        // JSONException, and text that is not a number throws NumberFormatException.
        var shapeArray = JSONArray(shape);
        val lat = shapeArray.getString(0).toDouble();
        val lng = shapeArray.getString(1).toDouble();
        // The name is shown as the title and passed to three of the listeners.
        val name = data.getString("name")
        this.title.setText(name);

        // The dimension comes back in pixels. It is truncated to an int, scaled by Main.fontAdjust
        // and divided by density, which gives CSS px. For example, 48 px at density 3 with
        // fontAdjust 1.0 gives 16.0.
        var fontSize = this.activity.getResources().getDimension(R.dimen.font_size_little_large).toInt();
        this.textSizeLarge = (fontSize * Main.fontAdjust / this.activity.getResources().getDisplayMetrics().density);

        fontSize = this.activity.getResources().getDimension(R.dimen.font_size_normal).toInt();
        this.textSizeNormal = (fontSize * Main.fontAdjust / this.activity.getResources().getDisplayMetrics().density);

        // Same source dimension and formula as textSizeNormal, so both values come out equal.
        fontSize = activity.getResources().getDimension(R.dimen.font_size_normal).toInt();
        this.textSizeNormalAlt = (fontSize * Main.fontAdjust / activity.getResources().getDisplayMetrics().density);

        // JavaScript must be on for the page to reach the bridge object added below.
        this.webView.settings.javaScriptEnabled = true;

        // The dialog body starts INVISIBLE, and this method does not make it visible again.
        // JsBridge and ModalWebViewClient both receive this instance.
        this.view.setVisibility(View.INVISIBLE);
        var jsBridge = JsBridge(this)
        // The bridge's methods become visible to page scripts under the global name "Android".
        this.webView!!.addJavascriptInterface(jsBridge, "Android")

        // The client is built with mode 1 and this instance, and it handles the WebView's page
        // events.
        val modalWebviewClient = ModalWebViewClient(1, this)

        this.webView!!.setWebViewClient(modalWebviewClient);


        // An empty string skips the load entirely: the WebView stays blank and "pnrHtmlReplace" is
        // never read.
        var html = data.getString("pnrHmtl");
        if (html.length > 0) {
            val pnrHtmlReplace = data.getJSONObject("pnrHtmlReplace");

            // Each placeholder becomes the float's toString plus "px", for example "16.0px". The
            // font placeholders are replaced first, and the theme keys from pnrHtmlReplace after
            // that.
            html = html.replace("###TD_TEXT_SIZE###", this.textSizeLarge.toString()+"px")
            html = html.replace("###FONT_SIZE_1###", this.textSizeNormal.toString()+"px")
            html = html.replace("###FONT_SIZE_2###", this.textSizeNormalAlt.toString()+"px")
            val replacedHtml = UiHelper.replaceThemeKeys(html, pnrHtmlReplace);
            // A null base URL means the HTML has no origin to resolve relative links against.
            this.webView.loadDataWithBaseURL(null, replacedHtml, "text/html", "utf-8", null);

        }


        // Both actions share one listener class and the same coordinates and name. Only the last
        // argument differs: 0 or 1.
        this.actionMenu1.setOnClickListener(ParkNRideClickListener2(this, lat, lng, name, 0));
        this.actionMenu2.setOnClickListener(ParkNRideClickListener2(this, lat, lng, name, 1));
        // epid, possibly empty, is passed inside a Ref.ObjectRef holder together with the name,
        // coordinates, id and this instance.
        this.actionMenu3.setOnClickListener(CarparkBookmarkListener(name, lat, lng, id, kotlin.jvm.internal.Ref.ObjectRef<String>().also { it.element = epid }, this, 1));

        // The fourth action is hidden but still gets its listener, so making it visible again is
        // enough to use it.
        this.actionMenu4.setVisibility(View.GONE);
        this.actionMenu4.setOnClickListener(StreetViewClickListener(lat, lng, 2, this));


        // The title uses its own style arguments. The four labels below share the
        // font_size_little_large dimension and style 6.
        UiHelper.applyTextStyle(this.title, R.dimen.FONT_SIZE_MD_ORI, 18, this.activity, "", "body", 2)

        UiHelper.applyTextStyleDefaults(this.actionMenu1Label, R.dimen.font_size_little_large, 6, this.activity);
        UiHelper.applyTextStyleDefaults(this.actionMenu2Label, R.dimen.font_size_little_large, 6, this.activity);
        UiHelper.applyTextStyleDefaults(this.actionMenu3Label, R.dimen.font_size_little_large, 6, this.activity);
        UiHelper.applyTextStyleDefaults(this.actionMenu4Label, R.dimen.font_size_little_large, 6, this.activity);

        // Header and main body get separate background styles, 49 and 3.
        UiHelper.applyBackgroundStyleOrDefault(this.header, 49, 0, 0, this.activity)
        UiHelper.applyBackgroundStyleOrDefault(this.main, 3, 0, 0, this.activity)

        // The caller must call show() on the returned dialog. Nothing here displays it.
        return this.dialog;
    }
}
