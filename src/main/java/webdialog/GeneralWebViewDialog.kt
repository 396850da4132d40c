/*
 * Shows a modal dialog with a WebView that renders toll HTML and a footer listing arrival time,
 * update time and a toll link. The companion createDialog inflates the layout, binds the views
 * into this holder's lateinit fields and stores type, HTML and sizes. It then calls loadHtml,
 * populateFooter, applyTitleStyle and applyFooterStyle in that order. loadHtml sets
 * footerColorName, which applyFooterStyle reads. For the two refreshing toll types it posts a
 * TollRefreshRunnable on the main-thread handler one minute later, and dismissing the dialog
 * removes that pending callback.
 */
package webdialog

import android.app.Dialog
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.model2.ConfigValue
import app.ui.SpecialEffectsUtils
import app.time.TimeFormatter
import app.ui3.LinkSpan
import app.ui3.ModalWebViewClient
import kotlin.jvm.internal.Ref
import app.util2.Helpers
import app.util2.UiHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Holds one dialog's views and settings. Every lateinit view field is assigned only inside
 * createDialog, so the member methods must not run before it.
 */
class GeneralWebViewDialog(val context: MainActivity) {
    lateinit var rootLayout: LinearLayout
    lateinit var containerLayout: LinearLayout
    lateinit var headerLayout: LinearLayout
    lateinit var titleView: TextView
    lateinit var closeView: LinearLayout
    lateinit var webView: WebView
    lateinit var footerLayout: LinearLayout
    lateinit var dialog: Dialog

    /**
     * -1 means no size chosen, and applyTitleStyle then takes its fallback branch. createDialog
     * always replaces it with 18.
     */
    var titleFontSize = -1
    var type: String = ""
    /**
     * Changed only when createDialog gets a non-empty tunnel id, so an empty id keeps the earlier
     * value.
     */
    var tunnelId: String = ""
    /**
     * Template that loadHtml fills by replacing the ###TD_TEXT_SIZE###, ###FONT_SIZE_1### and
     * ###FONT_SIZE_2### placeholders.
     */
    var html = ""
    /**
     * Set by loadHtml to Background_Green or Background_Blue and later passed to the header style
     * in applyFooterStyle. It stays empty if loadHtml does not handle the type.
     */
    var footerColorName = ""
    /**
     * These three defaults are overwritten by createDialog before loadHtml reads them.
     */
    var tollTextSize = 16.0f
    var fontSize1 = 14.0f
    var fontSize2 = 14.0f

    /**
     * Screen density, used to turn dp values into pixels. For example, at density 3 a padding of
     * 16 becomes 48 px.
     */
    val density = context.resources.displayMetrics.density

    val scope: CoroutineScope = CoroutineScope(Job() + Dispatchers.Main)

    /**
     * Each footer-data field keeps the last non-empty second footer value for its toll type. Each
     * runnable field keeps one reused refresh task, built with index 0 for cross-harbour and 1 for
     * road tolls.
     */
    var crossHarbourFooterData = ""
    var crossHarbourRefresh: TollRefreshRunnable? = null
    var roadTollFooterData = ""
    var roadTollRefresh: TollRefreshRunnable? = null
    /**
     * Bound to the main looper, so the posted refresh tasks run on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    companion object {
        // Builds and configures the dialog for webDialog and returns it without showing it. The
        // setup order matters: type, HTML and font sizes are stored before loadHtml and
        // populateFooter read them. Calling it again on the same holder replaces the Dialog and
        // rebinds every view.
        @JvmStatic
        fun createDialog(webDialog: GeneralWebViewDialog, title: String, type: String,
                         extraFooterData: String = "", extraFooterData2: String = "",
                         tunnelID: String = "",
                         html: String
        ) : Dialog {

            val context = webDialog.context
            val rootView = context.layoutInflater.inflate(R.layout.general_webview_dialog, null, false)
            webDialog.dialog = Dialog(context)

            // check that the layout has all the required views
            rootView.run {
                // The cast throws ClassCastException if the inflated root is not a LinearLayout.
                // Each lookup below throws NullPointerException naming the missing resource, so a
                // broken layout fails here with a clear message.
                this as LinearLayout
                val generalWebViewDialogClose: LinearLayout = findViewById(R.id.general_web_view_dialog_close) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.general_web_view_dialog_close))
                val generalWebViewDialogCloseImg: ImageView = findViewById(R.id.general_web_view_dialog_close_img) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.general_web_view_dialog_close_img))
                val generalWebViewDialogCloseSection: LinearLayout = findViewById(R.id.general_web_view_dialog_close_section) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.general_web_view_dialog_close_section))
                val generalWebViewDialogContainer: LinearLayout = findViewById(R.id.general_web_view_dialog_container) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.general_web_view_dialog_container))
                val generalWebViewDialogFooter: LinearLayout = findViewById(R.id.general_web_view_dialog_footer) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.general_web_view_dialog_footer))
                val generalWebViewDialogHeader: LinearLayout = findViewById(R.id.general_web_view_dialog_header) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.general_web_view_dialog_header))
                val generalWebViewDialogTitle: TextView = findViewById(R.id.general_web_view_dialog_title) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.general_web_view_dialog_title))
                val generalWebViewDialogWebview: WebView = findViewById(R.id.general_web_view_dialog_webview) ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(R.id.general_web_view_dialog_webview))
            }

            Helpers.setDialogBackground(webDialog.dialog, android.R.color.transparent)
            webDialog.dialog.setCanceledOnTouchOutside(true)

            webDialog.dialog.setContentView(rootView)

            // The `!!` calls rely on the check above, because setContentView has just attached
            // that same rootView.
            webDialog.rootLayout = webDialog.dialog.findViewById<LinearLayout>(R.id.general_web_view_dialog)!!
            webDialog.containerLayout = webDialog.dialog.findViewById<LinearLayout>(R.id.general_web_view_dialog_container)!!
            webDialog.headerLayout =  webDialog.dialog.findViewById<LinearLayout>(R.id.general_web_view_dialog_header)!!
            webDialog.titleView =  webDialog.dialog.findViewById<TextView>(R.id.general_web_view_dialog_title)!!
            webDialog.closeView = webDialog.dialog.findViewById<LinearLayout>(R.id.general_web_view_dialog_close)!!
            webDialog.webView = webDialog.dialog.findViewById<WebView>(R.id.general_web_view_dialog_webview)!!
            webDialog.footerLayout =  webDialog.dialog.findViewById<LinearLayout>(R.id.general_web_view_dialog_footer)!!

            // Back-press cancellation is enabled, and outside taps were enabled above, so the
            // dialog can close without the close button. Every close path reaches the dismiss
            // listener.
            webDialog.dialog.setCancelable(true)

            webDialog.titleView.text = title

            webDialog.closeView.setOnClickListener {
                webDialog.dialog.dismiss()
            }

            // talkback
            Helpers.setContentDescription(
                context.getString(R.string.dialog_close),
                context.getString(R.string.talkback_button),
                webDialog.closeView)

            // Removes only the runnable that matches the current type. This stops a pending
            // one-minute refresh from running after the dialog is gone.
            webDialog.dialog.setOnDismissListener {
                // unregister handle refresh
                webDialog.handler.let {
                    if (webDialog.type == "CROSS_HARBOUR_TUNNEL_TOLLS") {
                        webDialog.crossHarbourRefresh?.let {
                            webDialog.handler.removeCallbacks(webDialog.crossHarbourRefresh!!)
                        }
                    } else if (webDialog.type == "ROADTOLLS") {
                        webDialog.roadTollRefresh?.let {
                            webDialog.handler.removeCallbacks(webDialog.roadTollRefresh!!)
                        }
                    }
                }
            }

            // set up
            webDialog.type = type
            webDialog.titleFontSize = 18

            webDialog.html = html

            // An empty id means none was given, so the previous tunnelId is kept.
            if (tunnelID != "") {
                webDialog.tunnelId = tunnelID
            }

            // getDimension returns pixels, which are truncated to Int, scaled by Main.fontAdjust
            // and divided by density. For example, a 16dp dimension at density 2 gives 32 px; with
            // fontAdjust 1.0 that yields 16.0.
            val tdTextSizeDp = context.resources.getDimension(R.dimen.font_size_little_large).toInt()
            webDialog.tollTextSize = Main.run {
                fontAdjust * tdTextSizeDp / context.resources.displayMetrics.density
            }
            // Both fonts use the same normal dimension, so fontSize1 and fontSize2 always come out
            // equal.
            webDialog.fontSize1 = Main.run { context.resources.getDimension(R.dimen.font_size_normal).toInt() * fontAdjust / context.resources.displayMetrics.density }
            webDialog.fontSize2 = Main.run { context.resources.getDimension(R.dimen.font_size_normal).toInt() * fontAdjust / context.resources.displayMetrics.density }

            // JavaScript must be on for the page to call the "Android" bridge registered below.
            webDialog.webView.settings.javaScriptEnabled = true

            // The whole dialog content starts invisible.
            webDialog.rootLayout.setVisibility(View.INVISIBLE)

            // javascript interface
            webDialog.webView.addJavascriptInterface(BackClickListener(webDialog), "Android")
            // Page scripts can reach BackClickListener's exposed methods as window.Android. The
            // client receives this holder, with 0 as its first argument.
            webDialog.webView.webViewClient = ModalWebViewClient(0, webDialog)

            // loadHtml must run before applyFooterStyle because it sets footerColorName.
            // applyFooterStyle then overwrites the footer background that populateFooter set.
            webDialog.loadHtml()
            webDialog.populateFooter(extraFooterData, extraFooterData2)
            webDialog.applyTitleStyle()
            webDialog.applyFooterStyle()

            // The pending callback is removed before posting, so reopening with the same holder
            // leaves only one refresh queued. The existing runnable object is reused instead of a
            // new one being built.
            if (type == "CROSS_HARBOUR_TUNNEL_TOLLS") {
                webDialog.handler.let {
                    webDialog.crossHarbourRefresh?.let {
                        webDialog.handler.removeCallbacks(webDialog.crossHarbourRefresh!!)
                    }
                    // post the refresh runnable after one minute
                    if (webDialog.crossHarbourRefresh == null) {
                        webDialog.crossHarbourRefresh = TollRefreshRunnable(webDialog, 0)
                        webDialog.handler.postDelayed(webDialog.crossHarbourRefresh!!, 60_000)
                    } else {
                        val refreshAction = webDialog.crossHarbourRefresh!!
                        webDialog.handler.postDelayed(refreshAction, 60_000)
                    }
                    // An empty second footer value does not clear the one saved earlier.
                    if (extraFooterData2 != "") webDialog.crossHarbourFooterData = extraFooterData2
                }
            } else if (type == "ROADTOLLS") {
                webDialog.handler.let {
                    // The road-toll branch mirrors the cross-harbour one, using index 1 and its
                    // own runnable field.
                    webDialog.roadTollRefresh?.let { webDialog.handler.removeCallbacks(webDialog.roadTollRefresh!!) }
                    // post the refresh runnable after one minute
                    if (webDialog.roadTollRefresh == null) {
                        webDialog.roadTollRefresh = TollRefreshRunnable(webDialog, 1)
                        webDialog.handler.postDelayed(webDialog.roadTollRefresh!!, 60_000)
                    } else {
                        webDialog.handler.postDelayed(webDialog.roadTollRefresh!!, 60_000)
                    }
                    if (extraFooterData2 != "") webDialog.roadTollFooterData = extraFooterData2
                }
            }

            return webDialog.dialog
        }
    }

    /**
     * Builds the update-time line as label, ": " and the time. An empty updateTime falls back to
     * the current time from TimeFormatter.formatCurrentTime(false).
     */
    fun createUpdateTimeView(updateTime: String): TextView {
        val updateTimeLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val updateTimeView = TextView(context).apply {
            layoutParams = updateTimeLayoutParams
        }
        val updateText = if (updateTime != "") {
            Helpers.concat3(context.getString(R.string.road_tunnel_eta), ": ", updateTime)
        } else {
            Helpers.concat3(context.getString(R.string.road_tunnel_eta), ": ", TimeFormatter.formatCurrentTime(false))
        }
        updateTimeView.text = updateText
        UiHelper.applyTextStyleDefaults(updateTimeView, R.dimen.FONT_SIZE_XS_ORI, 6, context, null, null)
        Helpers.logConcat("update time: ", updateTime, "|", updateText)

        return updateTimeView
    }

    /**
     * Builds the arrival line as the estimated-arrival label, ": " and etaStr, which is used
     * unchanged.
     */
    fun createArrivalTimeView(etaStr: String): TextView {
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val textView = TextView(context).apply { this.layoutParams = layoutParams }
        val arrivalText = context.getString(R.string.estimated_arrive_time) + ": " + etaStr
        textView.text = arrivalText
        UiHelper.applyTextStyleDefaults(textView, R.dimen.FONT_SIZE_XS_ORI, 6, context, null, null)
        Helpers.logConcat("arrive time: ", etaStr, "|",arrivalText)

        return textView
    }

    /**
     * Builds the toll note as one TextView, with the second note string turned into a clickable
     * LinkSpan carrying the link for the current language.
     */
    fun createTollLinkView(): TextView {
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val tollLinkView = TextView(context).apply { this.layoutParams = layoutParams }
        tollLinkView.autoLinkMask = Linkify.WEB_URLS
        var linkUrl = ""
        // Only EN, TC and SC pick a link, so any other code leaves linkUrl empty. The cast throws
        // if TD_TOLL_LINK is missing from routeCache, because null cannot be cast to ConfigValue.
        when (Main.languageCode) {
            "EN" -> linkUrl = (Main.routeCache["TD_TOLL_LINK"] as ConfigValue).en
            "TC" -> linkUrl = (Main.routeCache["TD_TOLL_LINK"] as ConfigValue).tc
            "SC" -> linkUrl = (Main.routeCache["TD_TOLL_LINK"] as ConfigValue).sc
        }
        // English joins the two notes with a space; the other languages join them directly.
        val noteString = if (Main.languageCode == "EN") {
            Helpers.concat3(context.getString(R.string.route_search_drive_toll_note1), " ", context.getString(R.string.route_search_drive_toll_note2))
        } else {
            Helpers.concat2(context.getString(R.string.route_search_drive_toll_note1), context.getString(R.string.route_search_drive_toll_note2))
        }
        val tempText = SpannableString(noteString)
        // make the second note clickable
        tempText.setSpan(LinkSpan(Ref.ObjectRef<String>().apply { element = linkUrl }, this), noteString.indexOf(context.getString(R.string.route_search_drive_toll_note2)), noteString.indexOf(context.getString(R.string.route_search_drive_toll_note2)) + context.getString(R.string.route_search_drive_toll_note2).length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        UiHelper.applyTextStyleDefaults(tollLinkView, R.dimen.FONT_SIZE_XS_ORI, 6, context, null, null)
        tollLinkView.text = tempText
        // LinkMovementMethod makes taps reach the span. The transparent highlight hides the
        // selection color on tap.
        tollLinkView.movementMethod = LinkMovementMethod.getInstance()
        tollLinkView.highlightColor = Color.TRANSPARENT
        tollLinkView.isClickable = true

        return tollLinkView
    }

    /**
     * Rebuilds the footer for the current type. removeAllViews runs first, so calling it again
     * replaces the content instead of appending. Types it does not list leave the footer
     * unchanged.
     */
    fun populateFooter(extraFooterData: String, extraFooterData2: String) {
        val d = density

        when(type) {
            "TOLLS" -> {
                footerLayout.run {
                    // Uses entry 3 of the theme color list. applyFooterStyle later overwrites this
                    // background.
                    setBackgroundColor(UiHelper.themeColors(Main.currentTheme, Main.currentMode)[3])
                    orientation = LinearLayout.VERTICAL
                    val dp5 = 5*d
                    val dp16 = 16*d
                    // Padding is 16dp on the sides and 5dp on top and bottom, truncated to whole
                    // pixels. At density 2.5 that is 40 px and 12 px.
                    setPadding(dp16.toInt(), dp5.toInt(), dp16.toInt(), dp5.toInt())

                    val tollLinkView = createTollLinkView()
                    val updateTimeView = createUpdateTimeView(extraFooterData)

                    removeAllViews()
                    // The arrival line is added only when a second footer value exists. It always
                    // sits above the update time and the link.
                    if (extraFooterData2 != "") {
                        val arrivalView = createArrivalTimeView(extraFooterData2)
                        addView(arrivalView)
                    }
                    addView(updateTimeView)
                    addView(tollLinkView)

                }
            }
            "TOTALTOLL" -> {
                footerLayout.run {
                    setBackgroundColor(UiHelper.themeColors(Main.currentTheme, Main.currentMode)[3])
                    orientation = LinearLayout.VERTICAL
                    val dp5 = 5*d
                    val dp16 = 16*d
                    setPadding(dp16.toInt(), dp5.toInt(), dp16.toInt(), dp5.toInt())

                    val tollLinkView = createTollLinkView()
                    val updateTimeView = createUpdateTimeView(extraFooterData)

                    removeAllViews()
                    addView(updateTimeView)
                    addView(tollLinkView)
                }
            }
            "ROADTOLLS" -> {
                footerLayout.run {
                    setBackgroundColor(UiHelper.themeColors(Main.currentTheme, Main.currentMode)[3])
                    orientation = LinearLayout.VERTICAL
                    val dp5 = 5*d
                    val dp16 = 16*d
                    setPadding(dp16.toInt(), dp5.toInt(), dp16.toInt(), dp5.toInt())

                    val tollLinkView = createTollLinkView()
                    val updateTimeView = createUpdateTimeView(extraFooterData)

                    removeAllViews()
                    if (extraFooterData2 != "") {
                        val arrivalView = createArrivalTimeView(extraFooterData2)
                        addView(arrivalView)
                    }
                    addView(updateTimeView)
                    addView(tollLinkView)
                }
            }
            "CROSS_HARBOUR_TUNNEL_TOLLS" -> {
                // Unlike the other types, this branch sets no background color here.
                footerLayout.run {
                    orientation = LinearLayout.VERTICAL
                    val dp5 = 5*d
                    val dp16 = 16*d
                    setPadding(dp16.toInt(), dp5.toInt(), dp16.toInt(), dp5.toInt())

                    val tollLinkView = createTollLinkView()
                    val updateTimeView = createUpdateTimeView(extraFooterData)

                    removeAllViews()
                    if (extraFooterData2 != "") {
                        val arrivalView = createArrivalTimeView(extraFooterData2)
                        addView(arrivalView)
                    }
                    addView(updateTimeView)
                    addView(tollLinkView)
                }
            }
        }
    }

    /**
     * A positive titleFontSize uses the default text style at that size. Otherwise it falls back
     * to applyTextStyle with 19.
     */
    fun applyTitleStyle() {
        if (titleFontSize > 0) {
            UiHelper.applyTextStyleDefaults(titleView ,R.dimen.FONT_SIZE_MD_ORI, titleFontSize, context, null, null)
        } else {
            UiHelper.applyTextStyle(titleView, R.dimen.FONT_SIZE_MD_ORI, 19, context, "", "body", 2)
        }
    }

    /**
     * Must run after loadHtml, because the header style reads footerColorName.
     */
    fun applyFooterStyle() {
        footerLayout.run {
            setBackgroundColor(UiHelper.getColorResource(this@GeneralWebViewDialog.context, 3))
        }
        // Only the exact type "TOLL" takes this branch. Every type that loadHtml handles takes the
        // else branch with footerColorName.
        if (type == "TOLL") {
            UiHelper.applyBackgroundStyleOrDefault(headerLayout, 49, 0, 0, context, null, null)
        } else {
            UiHelper.applyBackgroundStyleOrDefault(headerLayout, 103, 0, 0, context, footerColorName, null)
        }
    }

    /**
     * Fills the size placeholders with each Float's string plus "px", for example "16.0px". It
     * then loads the result with a null base URL. For unlisted types nothing is loaded and
     * footerColorName is left unchanged.
     */
    fun loadHtml() {
        when(type) {
            "TOTALTOLL" -> {
                footerColorName = "Background_Green"
                val htmlString = html.replace("###TD_TEXT_SIZE###", tollTextSize.toString() + "px")
                    .replace("###FONT_SIZE_1###", fontSize1.toString() + "px")
                    .replace("###FONT_SIZE_2###", fontSize2.toString() + "px")
                SpecialEffectsUtils.logConcat("Total Toll Html String: ", htmlString)
                webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null)
            }
            "TOLLS", "CROSS_HARBOUR_TUNNEL_TOLLS", "ROADTOLLS" -> {
                // These three types share blue and the same substitution. Only TOTALTOLL gets
                // green.
                footerColorName = "Background_Blue"
                val htmlString = html.replace("###TD_TEXT_SIZE###", tollTextSize.toString() + "px")
                    .replace("###FONT_SIZE_1###", fontSize1.toString() + "px")
                    .replace("###FONT_SIZE_2###", fontSize2.toString() + "px")
                SpecialEffectsUtils.logConcat("Toll / CrossHarbour Toll Html String: ", htmlString)
                webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null)
            }
        }
    }
    /** The dialog of this holder (the companion's createDialog); no tunnel id is given as null. */
    fun createDialog(title: String, type: String, extraFooterData: String, extraFooterData2: String,
                     tunnelID: String?, html: String): Dialog =
        createDialog(this, title, type, extraFooterData, extraFooterData2, tunnelID ?: "", html)
}
