/*
 * Builds the start screen by inflating start_view, binding its views into a DetailBinding and
 * failing with the resource name of the first view it cannot find. onCreate then styles the notice
 * label and start button, and loads a local HTML page chosen by Main.languageCode into one web
 * view. It configures a second web view and registers click and touch listeners, each built from
 * this activity plus an integer index. circleArray, zoomArray and Main.newsContentZoom drive
 * toggleCircleIndicators, while onKeyDown uses footerRow's visibility to decide between restoring
 * that row and finishing. The lateinit fields are assigned only in onCreate, so onKeyDown and
 * toggleCircleIndicators must not run before it.
 */
package com.galbefen.activity

import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.binding.DetailBinding
import chrome.AnnouncementPageListener
import app.ui2.SwitchClickListener
import app.ui3.ModalWebViewClient
import com.google.android.material.textfield.TouchListener
import com.galbefen.Main
import com.galbefen.R
import app.text.SharedHelpers
import util.ViewFinder
import androidx.core.view.ViewCompat
import app.util2.UiHelper
import listeners.CctvRefreshListener
import clicks.AdvertisingHelper

/**
 * Start screen showing the notice page and the start button.
 */
class StartActivity : AppCompatActivity() {
    /**
     * Holds every view bound in onCreate; the other methods reach views only through this binding.
     */
    lateinit var mainLayout: DetailBinding
    lateinit var webSettings: WebSettings

    /**
     * Computed once when the activity object is constructed, from the theme and mode in Main at
     * that moment; index 42 tints the back icon in onCreate.
     */
    val resourceIds = UiHelper.themeColors(Main.currentTheme, Main.currentMode)
    /**
     * Five indicator layouts; toggleCircleIndicators shows only the one whose position equals
     * Main.newsContentZoom.
     */
    lateinit var circleArray: Array<LinearLayout>
    /**
     * Five clickable layouts; each position is passed to its SwitchClickListener as that
     * listener's index.
     */
    lateinit var zoomArray: Array<LinearLayout>
    var baseTextSize = 0f
    var zoomPercent = 100

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is added, so this precedes
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)

        // bind the views of the layout; the first missing one aborts with its resource name
        val view = layoutInflater.inflate(R.layout.start_view, null, false)
        // Set to each view's ID just before that view is looked up, so when the bind block returns
        // null it names the lookup that failed. For example, if start_label is absent, missingId
        // is R.id.start_label when the exception message is built.
        var missingId = R.id.start_button
        // The labelled run block lets each `?: return@bind null` leave only this block, not
        // onCreate; the Elvis operator after the block then turns that null into a
        // NullPointerException.
        val viewBinding = run bind@{
            val startButton = ViewFinder.findChildViewById(view, R.id.start_button) as Button?
                ?: return@bind null
            missingId = R.id.start_button_view
            // The result is discarded, so this lookup only requires the view to exist; a layout
            // without it still fails here even though the binding never holds it.
            ViewFinder.findChildViewById(view, R.id.start_button_view) as LinearLayout? ?: return@bind null
            missingId = R.id.start_important_notice_header_back_img
            val backImage = ViewFinder.findChildViewById(view, R.id.start_important_notice_header_back_img) as ImageView?
                ?: return@bind null
            missingId = R.id.start_important_notice_header_font_size_img
            val fontSizeImage = ViewFinder.findChildViewById(view, R.id.start_important_notice_header_font_size_img) as ImageView?
                ?: return@bind null
            missingId = R.id.start_important_notice_header_view
            val headerView = ViewFinder.findChildViewById(view, R.id.start_important_notice_header_view) as LinearLayout?
                ?: return@bind null
            missingId = R.id.start_important_notice_webview
            val noticeWebViewLayout = ViewFinder.findChildViewById(view, R.id.start_important_notice_webview) as RelativeLayout?
                ?: return@bind null
            missingId = R.id.start_label
            val startLabel = ViewFinder.findChildViewById(view, R.id.start_label) as TextView?
                ?: return@bind null
            missingId = R.id.start_view
            val startView = ViewFinder.findChildViewById(view, R.id.start_view) as LinearLayout?
                ?: return@bind null
            missingId = R.id.start_web_view
            val startWebView = ViewFinder.findChildViewById(view, R.id.start_web_view) as WebView?
                ?: return@bind null
            missingId = R.id.traffic_news_content_data_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_data_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_map_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_map_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_webview
            val newsWebView = ViewFinder.findChildViewById(view, R.id.traffic_news_content_webview) as WebView?
                ?: return@bind null
            missingId = R.id.traffic_news_content_zoom0_label
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom0_label) as TextView? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom0_label_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom0_label_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom1_label
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom1_label) as TextView? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom1_label_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom1_label_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_c1_view
            val zoomC1View = ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_c1_view) as LinearLayout?
                ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_c2_view
            val zoomC2View = ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_c2_view) as LinearLayout?
                ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_c3_view
            val zoomC3View = ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_c3_view) as LinearLayout?
                ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_c4_view
            val zoomC4View = ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_c4_view) as LinearLayout?
                ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_c5_view
            val zoomC5View = ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_c5_view) as LinearLayout?
                ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_h1_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_h1_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_h2_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_h2_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_h3_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_h3_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_h_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_h_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_label_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_label_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_s1_view
            val zoomS1View = ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_s1_view) as LinearLayout?
                ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_s2_view
            val zoomS2View = ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_s2_view) as LinearLayout?
                ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_s3_view
            val zoomS3View = ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_s3_view) as LinearLayout?
                ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_s4_view
            val zoomS4View = ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_s4_view) as LinearLayout?
                ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_s5_view
            val zoomS5View = ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_s5_view) as LinearLayout?
                ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_spare_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_spare_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_v1_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_v1_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_v2_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_v2_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_v3_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_v3_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_v4_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_v4_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_v5_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_v5_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_v_view
            ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_v_view) as LinearLayout? ?: return@bind null
            missingId = R.id.traffic_news_content_zoom_view
            val zoomView = ViewFinder.findChildViewById(view, R.id.traffic_news_content_zoom_view) as LinearLayout?
                ?: return@bind null
            // The 21 arguments are positional: the root, ten single views, zoom C1–C5, zoom S1–S5
            // and the zoom view. Reordering them changes which view each binding property refers
            // to. The root cast throws ClassCastException if start_view's root is not a
            // LinearLayout.
            DetailBinding(
                view as LinearLayout, startButton, backImage, fontSizeImage, headerView,
                noticeWebViewLayout, startLabel, startView, startWebView, newsWebView,
                zoomC1View, zoomC2View, zoomC3View, zoomC4View, zoomC5View,
                zoomS1View, zoomS2View, zoomS3View, zoomS4View, zoomS5View, zoomView
            )
        } ?: throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )
        // From here on every view access goes through mainLayout rather than the local view.
        mainLayout = viewBinding
        // The view shown is whatever the binding exposes as headerRow.
        setContentView(mainLayout.headerRow)

        val sdkInt = Build.VERSION.SDK_INT
        SharedHelpers.logInt(sdkInt, "[setupWindow] v1: ")
        // The insets listener is installed only on API level 35 and above; older devices get no
        // listener here.
        if (sdkInt >= 35) {
            ViewCompat.setOnApplyWindowInsetsListener(mainLayout.headerRow, CctvRefreshListener(1, this))
        }

        // notice label
        UiHelper.bindTextViewStyle(mainLayout.subtitleText, R.dimen.font_size_large, 89, this)
        // The text is set after bindTextViewStyle, so the styling call does not replace this
        // string.
        mainLayout.subtitleText.setText(R.string.general_start_notice)

        // start button
        UiHelper.bindTextViewStyle(mainLayout.titleText as Button, R.dimen.font_size_extra_large, 18, this)
        (mainLayout.titleText as Button)?.setBackgroundResource(R.drawable.start_button)
        (mainLayout.titleText as Button)?.setOnClickListener(AdvertisingHelper(this, 0))
        UiHelper.applyLocale(this, Main.languageCode)

        // notice page for the current language
        val urlBase = when (Main.languageCode) {
            "TC" -> "TC_3"
            "SC" -> "SC_3"
            else -> "EN_3"
        }

        var url = "file:///android_asset/$urlBase.htm"

        (mainLayout.dividerTwo as WebView).settings.javaScriptEnabled = false
        (mainLayout.dividerTwo as WebView).settings.builtInZoomControls = false
        (mainLayout.dividerTwo as WebView).settings.javaScriptCanOpenWindowsAutomatically = true
        (mainLayout.dividerTwo as WebView).settings.setSupportMultipleWindows(false)
        (mainLayout.dividerTwo as WebView).settings.mediaPlaybackRequiresUserGesture = false
        (mainLayout.dividerTwo as WebView).webChromeClient = AnnouncementPageListener(1)
        (mainLayout.dividerTwo as WebView).loadUrl(url)
        (mainLayout.dividerTwo as WebView).webViewClient = ModalWebViewClient(2, this)

        // The back icon, the start button and iconEnd all use AdvertisingHelper with this
        // activity; only the integer differs (1 here, 0 for the start button, 2 for iconEnd).
        mainLayout.iconStart.setOnClickListener(AdvertisingHelper(this, 1))

        // The array order fixes which layout answers to each Main.newsContentZoom value, from 0
        // for actionRow to 4 for dividerSeven.
        circleArray = arrayOf(mainLayout.actionRow, mainLayout.dividerFour as LinearLayout,
            mainLayout.dividerFive as LinearLayout, mainLayout.dividerSix as LinearLayout,
            mainLayout.dividerSeven as LinearLayout)
        mainLayout.iconEnd.setOnClickListener(AdvertisingHelper(this, 2))

        (mainLayout.dividerThree as WebView).setOnTouchListener(TouchListener(7, this))

        // Reads resourceIds[42], so themeColors must return at least 43 entries or this line
        // throws ArrayIndexOutOfBoundsException.
        mainLayout.iconStart.setImageDrawable(
            UiHelper.getTintedDrawable(
                this, R.drawable.back,
                resourceIds[42]
            )
        )
        // The position of each layout here becomes the index its click listener receives at the
        // loop below, so reordering changes which index each layout sends.
        zoomArray = arrayOf(
            mainLayout.dividerEight as LinearLayout, mainLayout.containerOne as LinearLayout,
            mainLayout.containerTwo as LinearLayout, mainLayout.containerThree as LinearLayout,
            mainLayout.containerFour as LinearLayout
        )

        // configure the traffic news web view
        webSettings = (mainLayout.dividerThree as WebView).settings
        // These settings apply to dividerThree's web view, the one that also gets the
        // TouchListener above, not to the notice page view.
        webSettings.allowFileAccess = false
        @Suppress("DEPRECATION")
        webSettings.savePassword = false
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.javaScriptEnabled = false
        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        // API 29 (Q) and later scale text to 80 percent through textZoom.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webSettings.textZoom = 80
        } else {
            // Before Q, the deprecated defaultZoom setting is used instead.
            @Suppress("DEPRECATION")
            webSettings.defaultZoom = WebSettings.ZoomDensity.FAR
        }

        // withIndex pairs each layout with its position 0–4 in zoomArray.
        for ((index, element) in zoomArray.withIndex()) {
            // Every listener receives its layout's position, this activity and the fixed value 19.
            element.setOnClickListener(SwitchClickListener(index, this, 19))
        }
    }

    /**
     * Only the first back press of a key sequence is handled; held-key repeats and every other key
     * return false without calling super.onKeyDown.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.repeatCount == 0)) {
            UiHelper.logDebug("checking ${mainLayout.footerRow.visibility == View.GONE}")
            // When footerRow is hidden, back hides bodyRow and dividerOne and shows footerRow
            // again. The next back press sees footerRow visible and closes the activity.
            if (mainLayout.footerRow.visibility == View.GONE) {
                mainLayout.bodyRow.visibility = View.GONE
                (mainLayout.dividerOne as RelativeLayout).visibility = View.GONE
                mainLayout.footerRow.visibility = View.VISIBLE
            } else {
                finish()
            }
            // Returning true marks the back press as consumed in both branches.
            return true
        }

        // Reached for non-back keys and for back repeats with repeatCount above zero.
        return false
    }

    /**
     * Each call flips containerFive between VISIBLE and GONE, then sets the indicator visibilities
     * from Main.newsContentZoom.
     */
    fun toggleCircleIndicators() {
        // show or hide the zoom view
        if ((mainLayout.containerFive as LinearLayout).visibility == View.GONE) {
            (mainLayout.containerFive as LinearLayout).visibility = View.VISIBLE
        } else {
            (mainLayout.containerFive as LinearLayout).visibility = View.GONE
        }

        // The indicators are updated on every call, whether containerFive was just shown or
        // hidden.
        for ((index, element) in circleArray.withIndex())
            // Non-selected indicators become INVISIBLE, not GONE, so they keep their space in the
            // layout. If newsContentZoom is outside 0–4, all five are hidden.
            if (index == Main.newsContentZoom) element.visibility = View.VISIBLE
            else element.visibility = View.INVISIBLE
    }

    companion object {
        const val START_INDEX = 0
    }
}
