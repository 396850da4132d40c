/*
 * Builds a settings screen that shows either a web page or, for feedback, a separate linear view.
 * The constructor inflates the layout, finds the header, linear and web views, and wraps them with
 * the root in a WebPanelBinding next to a HeaderController. showPage does most of the work: it
 * resets the web view, sets up the toolbar, picks a header label and content source from the page
 * key, and toggles whether middleRow or webView is visible. It then applies dark mode and puts the
 * toolbar's header view into topRow. Some pages start their loading from a task on a single-thread
 * executor.
 */
package app.settings

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.LinearLayout
import app.binding.WebPanelBinding
import app.carpark3.ClickListener
import app.tasks2.BackgroundTask
import app.ui2.TaskRunnable3
import app.ui4.HeaderController
import app.util2.UiHelper
import util.ViewFinder
import app.darkmode.DarkModeHelper
import androidx.webkit.WebViewFeature
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import kotlin.jvm.internal.Ref
import app.text.SharedHelpers

class SettingContentView(val activity: MainActivity) {
    val toolbar: HeaderController
    val binding: app.binding.WebPanelBinding

    init {
        val rootView = LayoutInflater.from(activity).inflate(R.layout.setting_content_view, null, false)
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))

        // Every child view is required; the first one missing aborts the binding
        val headerView = ViewFinder.findChildById(rootView, R.id.setting_content_header_view) as LinearLayout?
            ?: missing(R.id.setting_content_header_view)
        val linearView = ViewFinder.findChildById(rootView, R.id.setting_content_linear_view) as LinearLayout?
            ?: missing(R.id.setting_content_linear_view)
        // The root is cast before the web view lookup, so a root that is not a LinearLayout fails
        // here with ClassCastException.
        val rootLayout = rootView as LinearLayout
        val webView = ViewFinder.findChildById(rootView, R.id.setting_content_web_view) as WebView?
            ?: missing(R.id.setting_content_web_view)
        // The four views are passed by position. The rest of the class reads them back as topRow,
        // middleRow, bottomRow and webView.
        binding = WebPanelBinding(headerView, linearView, rootLayout, webView)
        toolbar = HeaderController(activity)
    }

    /**
     * Sizes bottomRow to MATCH_PARENT both ways on each call, then returns it.
     */
    fun getRootView(): LinearLayout {
        SharedHelpers.setLinearLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, binding.bottomRow)
        return binding.bottomRow
    }

    /**
     * The toolbar is refreshed every time, but force-dark is only touched when FORCE_DARK is
     * supported. A masked night mode of NO or UNDEFINED passes 0, YES passes 2, and any other
     * value leaves the setting unchanged.
     */
    fun applyDarkMode() {
        toolbar.refreshLayout()
        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
            val uiMode = activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            when (uiMode) {
                Configuration.UI_MODE_NIGHT_NO, Configuration.UI_MODE_NIGHT_UNDEFINED -> DarkModeHelper.setForceDark(binding.webView.settings, 0)
                Configuration.UI_MODE_NIGHT_YES -> DarkModeHelper.setForceDark(binding.webView.settings, 2)
            }
        }
    }

    /**
     * Assigned only in showPage, so reading it before the first showPage call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var webSettings: WebSettings

    fun showPage(page: String) {
        // Clears any previously shown page before the new content loads, or before the web view is
        // hidden for feedback.
        binding.webView.loadUrl("about:blank")
        webSettings = binding.webView.settings
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = true

        // A val that each when branch, including else, must assign exactly once.
        val headerLabel: String
        toolbar.showBackButton()
        toolbar.setLeftButton(ClickListener(21, this), R.drawable.back, false, true, 81)
        toolbar.setLeftPanelVisibility(true, false)
        // A new empty LinearLayout is given to the toolbar on each call.
        toolbar.setContentView(LinearLayout(activity))
        when (page) {
            "LINKS" -> {
                headerLabel = activity.getText(R.string.setting_useful_link).toString()
                // A Ref holder lets the background task and this method share one mutable URL.
                // loadUrlInWebView reads element right after the task is queued.
                val url0 = Ref.ObjectRef<String>()
                // The query carries the platform, the current language code and a fresh token from
                // createRequestToken.
                url0.element = Main.hkeServerUrl + "et/getWebContent.php?content_type=setting_links&p=android&lang=${Main.languageCode}&syscode=${UiHelper.createRequestToken()}"
                val executor = java.util.concurrent.Executors.newSingleThreadExecutor()
                executor.execute(BackgroundTask(29, url0, this))
                // shutdown lets the queued task run to completion but accepts no further tasks.
                executor.shutdown()
                UiHelper.loadUrlInWebView(binding.webView, url0.element)
            }
            "PRIVACY" -> {
                headerLabel = activity.getText(R.string.setting_policy).toString()
                val param = Ref.ObjectRef<String>()
                param.element = ""
                val url0 = Ref.ObjectRef<String>()
                // Nothing is loaded directly for this page. TaskRunnable3 receives the URL holder,
                // this view, the language parameter and 23.
                url0.element = app.util2.Helpers.concat2(Main.stagingWebUrl, "et/getoption.php?ct=PRIVACY_URL")
                // Languages other than EN, SC and TC leave param as the empty string.
                when (Main.languageCode) {
                    "EN" -> param.element = "URL_EN"
                    "SC" -> param.element = "URL_SC"
                    "TC" -> param.element = "URL_TC"
                }
                val executor = java.util.concurrent.Executors.newSingleThreadExecutor()
                executor.execute(TaskRunnable3(url0, this, param, 23))
                executor.shutdown()
            }
            "USEFUL_TIPS" -> {
                headerLabel = activity.getText(R.string.setting_useful_tips).toString()
                val url0 = app.util2.Helpers.concat3(Main.hkeServerUrl, "et/useful_tips_em.php?lang=", Main.languageCode)
                UiHelper.loadUrlInWebView(binding.webView, url0)
            }
            "ACCESSIBILITY" -> {
                headerLabel = activity.getText(R.string.setting_accessibility).toString()
                val langCode = when (Main.languageCode) {
                    "EN" -> "wa_en.htm"
                    "SC" -> "wa_sc.htm"
                    "TC" -> "wa_tc.htm"
                    else -> "notice_tc.htm"
                }
                val url0 = "file:///android_asset/$langCode"
                UiHelper.loadUrlInWebView(binding.webView, url0)
            }
            "IMPORTANT_NOTICE" -> {
                headerLabel = activity.getText(R.string.setting_important_notice).toString()
                val url0 = app.util2.Helpers.concat3(Main.hkeServerUrl, "et/important_notice.php?lang=", Main.languageCode)
                UiHelper.loadUrlInWebView(binding.webView, url0)
            }
            "FEEDBACK" -> headerLabel = activity.getText(R.string.setting_feedback).toString()
            "CONTACT" -> {
                headerLabel = activity.getText(R.string.setting_contact).toString()
                val url0 = app.util2.Helpers.concat3(Main.hkeServerUrl, "et/contactus_em.php?lang=", Main.languageCode)
                UiHelper.loadUrlInWebView(binding.webView, url0)
            }
            else -> headerLabel = ""
        }

        // Exactly one of middleRow and webView is visible after this block.
        if (page != "FEEDBACK") {
            binding.middleRow.visibility = View.GONE
            binding.webView.visibility = View.VISIBLE
        } else {
            binding.middleRow.visibility = View.VISIBLE
            binding.webView.visibility = View.GONE
        }

        // Dark mode is reapplied on every page change, after the visibility switch.
        applyDarkMode()
        UiHelper.logDebug("HEADER =$headerLabel")
        toolbar.setHeaderLabel(headerLabel)
        toolbar.applyFontSizes()
        // topRow is emptied first, so repeated showPage calls do not stack header views.
        binding.topRow.removeAllViews()
        binding.topRow.addView(toolbar.getHeaderView())
    }
}
