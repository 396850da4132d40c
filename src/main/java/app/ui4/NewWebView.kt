/*
 * Runs a web page screen inside the main activity. setupWebView inflates the layout, picks the
 * registered web view module by name, builds a header with a back button, configures the WebView
 * and then loads the URL. loadUrl checks the network, shows a loading dialog and starts the load.
 * handleBack either steps back in the page history or drops queued events and sensors and switches
 * the activity to a parent screen. Events for the page are queued in pendingEvents and sent one at
 * a time as JavaScript CustomEvents, and isDispatching marks that a send is in progress.
 * setupWebView must run before the other methods, since they read the lateinit webLayout and
 * HeaderView.
 */
package app.ui4

import android.content.Context
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.LinearLayout
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import databinding.NewWebViewBinding
import app.ui.SpecialEffectsUtils
import app.ui3.GeneralDialog
import app.ui3.ProgressDialogTask
import app.ui3.SettingClickListener
import app.imaging.ImageSaver
import listeners.HeaderClickListener
import app.map2.MapOverlayController
import app.bottommenu.BottomMenuController
import app.webview.WebViewRegistry
import com.galbefen.Common

class NewWebView (main: MainActivity) : ExpandViewController(main) {

  val tag = "NewWebView"
  val bottomMenuController = BottomMenuController(main)
  lateinit var HeaderView: HeaderController
  lateinit var webLayout : NewWebViewBinding
  val mainHandler = Handler(Looper.getMainLooper())

  /**
   * Set only by setupWebView and reused by reload(), so a reload always targets the URL the screen
   * was opened with, not the page the user navigated to.
   */
  var currentUrl = "" // current url
  var currentView : LinearLayout? = null
  var leftAlignTitle = false // title align left
  var reloadFlag = true
  /**
   * Placeholder until setupWebView replaces it with a HeaderClickListener bound to this screen.
   */
  var backClickListener: View.OnClickListener = SettingClickListener(2)
  var isLoaded = false

  /**
   * allowBack gates in-page history navigation in handleBack. fromView stores setupWebView's
   * mainView argument, and parentView stores its fromView argument, so each field holds the other
   * parameter's name.
   */
  var allowBack = false
  var fromView = ""
  var parentView = ""

  // special event
  var isDispatching = false
  /**
   * FIFO queue of (event name, detail) pairs; dispatchNextEvent always takes index 0, so events
   * reach the page in the order they were enqueued.
   */
  val pendingEvents = ArrayList<Pair<String, String>>()
  val dispatchHandler = Handler(Looper.getMainLooper())
  val maxPending = 5
  var lastEventName = ""
  // map
  lateinit var map : MapOverlayController
  var counter = 0
  var lastEventTime = 0L
  /**
   * Becomes true only after registerSensors gets past its early return, so handleBack can rely on
   * map being initialized whenever this is set.
   */
  var sensorsRegistered = false

  val imageSaver = ImageSaver(main, 1)

  /**
   * Without a route search view this returns early, leaving map uninitialized and
   * sensorsRegistered false; otherwise one listener is registered for both the accelerometer and
   * the magnetic field, and a sensor the device lacks is skipped.
   */
  fun registerSensors() {

    if (!activity.hasRouteSearchView()) {
      return
    }

    map = MapOverlayController(activity)
    map.sensorManager = map.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    val accelerometer = map.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    if (accelerometer != null)
      map.sensorManager.registerListener(map.sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI)

    val magneticField = map.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    if (magneticField != null)
      map.sensorManager.registerListener(map.sensorListener, magneticField, SensorManager.SENSOR_DELAY_UI)

    sensorsRegistered = true

  }

  fun setupWebView(title : String,
                   url : String,
                   allowBack : Boolean,
                   mainView : String,
                   fromView : String,
                   leftAlignTitle : Boolean,
                   recognizeString : String = "",
                   reloadFlag: Boolean = true,
                   openInBrowserList: ArrayList<String> = arrayListOf(),
                   currentView: LinearLayout) {

    val context = activity

    // web view layout
    webLayout = NewWebViewBinding.inflate(LayoutInflater.from(context))

    Common.applyLocale(context, Main.languageCode)

    // record all necessary variables
    currentUrl = url
    this.allowBack = allowBack
    this.fromView = mainView
    this.parentView = fromView
    this.leftAlignTitle = leftAlignTitle
    this.reloadFlag = reloadFlag

    this.currentView = currentView
    isLoaded = false

    // Maps the module name to the activity's web view object; any name not listed yields null.
    WebViewRegistry.current = when (mainView) {
      "OSPWebView" -> context.ospWebView
      "RTTWebView" -> context.rttWebView
      "PTWebView" -> context.ptWebView
      "CarParkWebView" -> context.carParkWebView
      "SBTWebView" -> context.sbtWebView
      "XBIWebView" -> context.xbiWebView
      else -> null
    }

    Common.logDebug("[nwv] current webView: ${WebViewRegistry.current}")

    // An unknown module sends the user back at once, but setup still continues below on the same
    // layout.
    if (WebViewRegistry.current == null) {
      Common.logDebug("[nwv] error unknown webView module: ${mainView} ${WebViewRegistry.current}")
      handleBack()
    }

    HeaderView = HeaderController(activity)
    HeaderView.showBackButton(true)
    HeaderView.applyBackgroundColors()

    backClickListener = HeaderClickListener(3, this)

    (HeaderController.configureLeftButton(HeaderView, backClickListener, R.drawable.bottom_home, true))

    // setup header view
    HeaderView.setContentView(LinearLayout(activity)) // override contentView in header
    HeaderView.setHeaderLabel(title)
    HeaderView.binding.zoom0Label.setTextColor(Color.WHITE) // always white color
    HeaderView.setLeftPanelVisibility(true, false)

    if (this.leftAlignTitle)
      HeaderView.binding.zoom0Label.gravity = Gravity.START
    else
      HeaderView.binding.zoom0Label.gravity = Gravity.CENTER

    // the header row is only shown for these modules
    webLayout.newWebViewHeader.visibility = View.GONE
    // The header row shows only for these cases; for example fromView "SBTWebView" shows it only
    // when Main.sbtMode is false, while "RoadTunnelView" shows it always.
    if ((this.fromView == "XBIWebView" && !Main.xbiMode) ||
        (this.fromView == "SBTWebView" && !Main.sbtMode) ||
        this.fromView == "RoadTunnelView" ||
        this.fromView == "CrossHarbourTunnelView" ||
        this.fromView == "QueueTicketingSystemView") {
      webLayout.newWebViewHeader.visibility = View.VISIBLE
    }

    webLayout.newWebViewHeader.addView(HeaderView.getHeaderView())

    webLayout.newWebViewWebView.getSettings().javaScriptEnabled = true
    webLayout.newWebViewWebView.getSettings().useWideViewPort = true
    webLayout.newWebViewWebView.getSettings().setDomStorageEnabled(true)
    webLayout.newWebViewWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true)
    webLayout.newWebViewWebView.getSettings().setGeolocationEnabled(true)
    webLayout.newWebViewWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
    // Cache, history and form data are wiped on every setup, so canGoBack in handleBack reflects
    // only navigation made since this call.
    webLayout.newWebViewWebView.clearCache(true)
    webLayout.newWebViewWebView.clearHistory()
    webLayout.newWebViewWebView.clearFormData()

    // The bridge is added only for a left-aligned title, and only when recognizeString is empty or
    // occurs in the URL; with recognizeString "abc", a URL containing "abc" gets the bridge and
    // any other URL does not.
    if ((if (recognizeString != "") url.contains(recognizeString) else true) && leftAlignTitle)
      webLayout.newWebViewWebView.addJavascriptInterface(
        WebAppInterface(this, mainView, title, url), "AndroidInterface"
      )

    webLayout.newWebViewWebView.setBackgroundColor(Color.TRANSPARENT)
    webLayout.newWebViewWebView.setBackground(null)

    webLayout.newWebViewWebView.setOnLongClickListener(LongClickBlocker())

    webLayout.newWebViewWebView.setLongClickable(false)

    webLayout.newWebViewWebView.webViewClient = NavigationWebViewClient(this, recognizeString, openInBrowserList, leftAlignTitle, mainView, url, allowBack)

    // Loading starts before the title style and colors are applied; those steps only touch the
    // header.
    loadUrl(url, reloadFlag)
    applyTitleStyle()
    // colors

    if (!this.leftAlignTitle)
      // Only centered titles get this background on dataView; zoomV1View is colored in both cases.
      HeaderView.binding.dataView.setBackgroundColor(Common.getThemeColor(activity, 75))
    HeaderView.binding.zoomV1View.setBackgroundColor(Common.getThemeColor(activity, 18))

  }

  /**
   * Depends on setupWebView having inflated webLayout; stretches the root to fill its parent
   * before handing it out.
   */
  fun contentLayout(): LinearLayout {
    webLayout.let {
      it.newWebView.layoutParams = LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
      )
    }
    return webLayout.newWebView
  }

  fun loadUrl(url: String, reloadFlag: Boolean) {

    // Offline: the status dialog closes and nothing loads. The error dialog opens only in
    // DEV_TESTING and only if not already showing, and the time of that check is stored as
    // lastCheckNetwork.
    if (!Common.isNetworkAvailable()) {
      activity.statusDialog.dismiss()
      if (activity.networkErrorDialog.isShowing == false) {
        if (Main.DEV_TESTING) {
          activity.networkErrorDialog.show()
          Common.setSharedPreferencesString(activity, "lastCheckNetwork", System.currentTimeMillis().toString())
        }
      }
      return
    }

    // load url logic
    activity.dialogController.close()
    isLoaded = false

    SpecialEffectsUtils.logConcat("[NewWebView] load url ", url)
    val loadingDialog = activity.dialogController
    val loadingMessage = activity.getString(R.string.general_loading)
    // The progress dialog is started on the UI thread before the load begins; isLoaded stays false
    // until something else marks the page loaded.
    loadingDialog.activity.runOnUiThread(ProgressDialogTask(0, loadingDialog, loadingMessage, this, reloadFlag))
    webLayout.newWebViewWebView.loadUrl(url)
  }

  fun handleBack(backButtonPressed: Boolean = false) {

    // Steps back inside the page only when it has history, allowBack is set and the call did not
    // come from the back button; backButtonPressed true always leaves the screen.
    if (webLayout.newWebViewWebView.canGoBack() && allowBack && !backButtonPressed) {
      webLayout.newWebViewWebView.goBack()
      activity.runOnUiThread(UiStateRunnable(this, 0))
      return
    }

    // Clearing the handler, queue and flag together stops queued event dispatches from reaching a
    // page that is no longer shown.
    dispatchHandler.removeCallbacksAndMessages(null)
    pendingEvents.clear()
    isDispatching = false

    if (sensorsRegistered)
      map.sensorManager.unregisterListener(map.sensorListener)

    if (fromView == "XBIWebView") {
      // accessed only for its initialization check
      activity.xbiWebView
    }

    // The destination is chosen by parentView: "XBIWebView" returns to that module's base web
    // view, "OtherFunctionView" restores its previous screen, and anything else, including "",
    // goes to the home screen and refreshes it.
    when (parentView) {
      "XBIWebView" -> {
        // xbi
        val parentView = activity.xbiWebView.getBaseWebView()
        activity.switchMainView(parentView, "XBIWebView", "", Main.xbiMode)
      }
      "OtherFunctionView" -> {
        // others
         activity.otherFunctionView.restorePreviousMainView()
      }
      else -> {
        // home
        activity.switchMainView(activity.homeView.getLayout(), "HomeView", "HOME_VIEW", false)
        activity.homeView.refresh()

      }
    }

  }

  fun updateTitle(title: String) {
    HeaderView.setHeaderLabel(title)
  }

  fun applyTitleStyle() {
    // Left-aligned titles get the shared larger text style; centered ones are only forced to
    // white.
    if (leftAlignTitle)
      Common.applyTextStyleDefaults(HeaderView.binding.zoom0Label, R.dimen.font_size_larger, 6, activity)
    else
      HeaderView.binding.zoom0Label.setTextColor(Color.WHITE)

  }

  fun reloadTheme() {
    HeaderView.refreshLayout()

    // Main.currentTheme 0 sends "light" to the page; any other value sends "dark".
    var theme = "light"
    if (Main.currentTheme != 0)
      theme = "dark"

    // The theme is handed to the page after 300 ms on the main thread, independent of the header
    // restyling that follows.
    Handler(Looper.getMainLooper()).postDelayed(WebBridgeRunnable(this, theme, 0), 300)

    applyTitleStyle()
    applyColorScheme()
  }


  fun reload() {
    // The current load is stopped first; the XBI module reloads through its own controller, every
    // other module reloads the stored URL with the stored reloadFlag.
    webLayout.newWebViewWebView.stopLoading()
    SpecialEffectsUtils.logConcat("[NewWebView] reload ", currentUrl)
    if (fromView == "XBIWebView")
      activity.xbiWebView.loadUrl()
    else
      loadUrl(currentUrl, reloadFlag)
  }

  // dispatch logic
  fun dispatchNextEvent() {

    // An empty queue ends the dispatch chain, so the next enqueueEvent starts a new one.
    if (pendingEvents.isEmpty()) {
      isDispatching = false
      return
    }

    isDispatching = true
    val (event, data) = pendingEvents.removeAt(0)

    // data is inserted unquoted as the detail, so it must be a valid JavaScript expression; event
    // "theme" with data {"mode":"dark"} yields window.dispatchEvent(new CustomEvent('theme',
    // {detail: {"mode":"dark"}})).
    val js = """
        window.dispatchEvent(new CustomEvent('$event', {
          detail: $data
        }));
        """.trimIndent()

    val effect = EventDispatcher(this, js, event)

    // isDispatching stays true after posting, so later events wait in the queue until
    // dispatchNextEvent is called again.
    dispatchHandler.post(effect)
  }

  fun enqueueEvent(eventName: String, data: String) {
    // Enqueue the event
    pendingEvents.add(Pair(eventName, data))

    // Only an idle queue starts dispatching; enqueueing A while idle sends A at once, and
    // enqueueing B right after leaves B queued behind it.
    if (!isDispatching) {
      dispatchNextEvent()
    }
  }

  fun postDelayedCall(type: Int, periodMillis: Int, contentDescription: String, callback: (Any?) -> Unit) {

    // The call is handed to DelayedCallRunnable on the UI thread; type, period and description
    // pass through unchanged.
    activity.runOnUiThread(
      DelayedCallRunnable(this, type, callback, periodMillis, contentDescription)
    )

  }

  fun showConnectionError() {

    // Both dialogs close in every case, but the error dialog and the return happen only while this
    // screen is the activity's current main view.
    activity.statusDialog.dismiss()
    activity.dialogController.close()

    if (activity.currentMainView != currentView)
      return

    val dialog = GeneralDialog(activity).buildDialog(-1,
      activity.getString(R.string.general_connection_error),
      -1,
      activity.getString(R.string.general_web_loading_error))
    // The dialog is not shown on a finishing or destroyed activity, yet handleBack still runs and
    // may step back in page history instead of leaving.
    if (!activity.isFinishing && !activity.isDestroyed)
      dialog.show()

    handleBack(false)

  }

  // region what its runnables and callbacks ask of the page

  /** Shows the page once its app has taken the events: the loading dialog closes. */
  fun showWebViews() {
    activity.dialogController.close()
    setWebViewVisible(true)
  }

  fun setWebViewVisible(visible: Boolean) {
    webLayout.newWebViewWebView.visibility = if (visible) View.VISIBLE else View.INVISIBLE
  }

  // The last message the page sent and when, so a repeat within 200 ms is dropped.
  var lastMessage = ""
  var lastMessageTime = 0L

  /**
   * True only once registerSensors has created the map controller.
   */
  val mapReady: Boolean get() = ::map.isInitialized

  // Loads of the page's own URL that failed; past maxRetries the page's scripts are switched.
  var retryCount = 0
  val maxRetries = 3

  fun switchJavascriptStatus() {
    val settings = webLayout.newWebViewWebView.settings
    // Each call flips the current setting, so two calls restore it.
    settings.javaScriptEnabled = !settings.javaScriptEnabled
  }

  /** The page's app never came up: the queued events are dropped and the page is shown as it is. */
  fun handleVueNotReady() {
    pendingEvents.clear()
    isDispatching = false
    showWebViews()
  }
  // endregion

  // region what the SBT and car park web controllers ask of the page

  /** Puts a button in right header slot [index] (0 to 2); a click hands the clicked view to [responseHandler]. */
  fun setHeaderButton(index: Int, imageResourceId: Int, description: String, responseHandler: (View) -> Any?) {
    HeaderView.setRightButton(index, View.OnClickListener { responseHandler(it) }, imageResourceId, description, false, false)
  }

  /** Resumes the page (its scripts and timers run) or pauses it while its screen is away. */
  fun setActive(active: Boolean) {
    if (active)
      webLayout.newWebViewWebView.onResume()
    else
      webLayout.newWebViewWebView.onPause()
  }
  // endregion

  // region header buttons, switch option and stopping, as XbiWebViewHandler calls them
  var optionNo = 0

  /** Puts a button in header slot [position] whose click hands the clicked view to [onClick]. */
  fun addHeaderButton(position: Int, iconRes: Int, contentDesc: String, onClick: (Any?) -> Any?) {
    HeaderView.setRightButton(position, View.OnClickListener { onClick(it) }, iconRes, contentDesc, false, false)
  }

  /** Stops loading the page; [destroy] also releases the web view. */
  fun stop(destroy: Boolean) {
    webLayout.newWebViewWebView.stopLoading()
    // After destroy the web view in webLayout can no longer be used, so setupWebView must run
    // again before any other method here.
    if (destroy) webLayout.newWebViewWebView.destroy()
  }
  // endregion
}
