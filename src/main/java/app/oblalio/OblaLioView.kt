/*
 * Builds and drives the detail page for one traffic news item (an incident, a notice or a
 * roadwork) inside the main activity. loadNews does the setup: it inflates a fresh binding, sets
 * the header title and buttons by type, builds a one-marker map for roadworks, creates the
 * WebView, wires the five text-size options, and ends with applyTextZoom and then openDetail.
 * openDetail sets WebView dark mode from the system night mode. It then sends an API request whose
 * answer goes to NewsContentHandler, or loads a roadwork URL straight into the WebView. The page
 * field picks between the data view and the map view. webView, webSettings, newHeaderView and both
 * arrays are set only by loadNews, so the update and zoom methods need loadNews to run first.
 */
package app.oblalio

import android.content.res.Configuration
import android.os.Build
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Toast
import app.binding.OblaLioContentBinding
import app.bottommenu.TypedHandler
import app.compat.ViewApi29
import app.darkmode.DarkModeHelper
import geo.LatLng
import androidx.core.graphics.drawable.toBitmap
import app.listener.MapEventDispatcher
import app.map.marker.Marker
import app.map.marker.Overlay
import app.map2.MapOverlayController
import app.net.ApiCaller
import app.routesearch.ClickHandler
import app.ui2.SwitchClickListener
import app.ui4.HeaderController
import app.util2.Helpers
import app.util2.UiHelper
import androidx.webkit.WebViewFeature
import com.google.android.material.textfield.TouchListener
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import org.json.JSONObject

/**
 * context is used for inflation, resources, toasts, preferences and goBack; activity simply
 * returns the same object.
 */
class OblaLioView(val context: MainActivity) {
    val activity: MainActivity get() = context
    lateinit var webView: WebView
    lateinit var map: MapOverlayController
    private var density = 0f

    private lateinit var mainLayout: OblaLioContentBinding
    /**
     * The five zoom indicators and the five zoom options. Index i in both arrays matches the value
     * i of Main.newsContentZoom (0 to 4).
     */
    private lateinit var circleArray:Array<LinearLayout>
    private lateinit var zoomArray:Array<LinearLayout>
    /**
     * Only the three known types set this, so after an unknown type it keeps the previous load's
     * title (empty before the first load).
     */
    private var headerTitle = ""

    private lateinit var webSettings:WebSettings
    /**
     * Holds the type passed to loadNews, except that a digits-only type is turned into "incident"
     * there.
     */
    var newsType = ""
    private var fromView = ""
    var newsId = ""
    /**
     * Mirrors the percentage last given to webSettings.textZoom, not the zoom index.
     */
    private var zoomLevel = 100
    private lateinit var newHeaderView: HeaderController
    /**
     * 0 shows dataView and hides mapView; any other value does the opposite (see
     * updateContentVisibility).
     */
    var page = 0

    // Shared roadwork marker overlays
    val roadworkMarkers: Overlay
    /**
     * Created once per instance and reused by every roadworks load, which clears them first. Their
     * ids "roadwork" and "roadwork_blue" are the layer names later passed to setLayerVisible.
     */
    val roadworkBlueMarkers: Overlay

    init {
        // Marker bitmaps, 32dp square
        val iconSize = (32 * context.resources.displayMetrics.density).toInt()
        // The !! throws if the drawable cannot be resolved, so construction fails instead of
        // yielding a null bitmap.
        val roadworkBitmap = context.getDrawable(R.drawable.map_layer_road_work)!!.toBitmap(iconSize, iconSize)
        val roadworkBlueBitmap =
            context.getDrawable(R.drawable.map_layer_road_work_blue)!!.toBitmap(iconSize, iconSize)

        // Marker overlays
        roadworkMarkers = Overlay("roadwork", roadworkBitmap, ArrayList())
        roadworkBlueMarkers = Overlay("roadwork_blue", roadworkBlueBitmap, ArrayList())
    }

    // ---------------------------------
    fun getContentView():LinearLayout {
        // Inflates only if loadNews has not yet set the binding. loadNews re-inflates on every
        // call, so this should be called after loadNews to get the root that loadNews filled.
        if (!this::mainLayout.isInitialized) {
            val inflater = LayoutInflater.from(context)
            mainLayout = OblaLioContentBinding.inflate(inflater)
        }
        app.text.SharedHelpers.setLinearLayoutSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, mainLayout.contentRoot)

        return mainLayout.contentRoot
    }
    // ---------------------------------
    fun applyTextZoom() {
        // Maps the stored index to a WebView text zoom percentage, for example index 3 gives 120.
        // Any value outside 0 to 4 leaves the default of 100.
        var nValue = 100
        when (Main.newsContentZoom) {
            0 -> nValue = 60
            1 -> nValue = 80
            2 -> nValue = 100
            3 -> nValue = 120
            4 -> nValue = 140
        }
        // webSettings is lateinit and set only in loadNews, so calling this earlier throws.
        webSettings.textZoom = nValue
        zoomLevel = nValue
        // Saves the index as a string, not the percentage, so the next session reads the same 0 to
        // 4 choice.
        Helpers.setSharedPreferencesString(context, "newsContentZoom", Main.newsContentZoom.toString())
    }
    // ---------------------------------
    fun openDetail(newsId:String) {
        // Night mode YES passes 2 to setForceDark; NO and UNDEFINED pass 0. Any other uiMode value
        // leaves the setting untouched.
        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
            val currentNightMode = context.getResources().getConfiguration().uiMode and Configuration.UI_MODE_NIGHT_MASK
            when (currentNightMode) {
                Configuration.UI_MODE_NIGHT_NO -> {
                    DarkModeHelper.setForceDark(webView.getSettings(), 0)
                }
                Configuration.UI_MODE_NIGHT_YES -> {
                    DarkModeHelper.setForceDark(webView.getSettings(), 2)
                }
                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    DarkModeHelper.setForceDark(webView.getSettings(), 0)
                }
            }
        }
        if (WebViewFeature.isFeatureSupported("FORCE_DARK_STRATEGY")) {
            DarkModeHelper.setForceDarkStrategy(webView.getSettings())
        }
        // Incident and notice details arrive through an API call whose answer goes to
        // NewsContentHandler (index 0 or 1). Roadworks load a detail page URL directly, and any
        // other type only shows a toast.
        when (newsType) {
            "incident" -> {
                try {
                    val param = JSONObject()
                    param.put("lang", Main.languageCode)
                    param.put("id", newsId)
                    param.put("showLoc", "Y")
                    ApiCaller.sendRequest(context, Main.productionUrlC, "etraffic_api_get_incident", param, NewsContentHandler(this, 0))
                }catch (_:Exception) {
                    Helpers.debugLog("No Data")
                    return
                }
            }
            "roadworks" -> {
                try {
                    // The URL carries roadwork_id, lang and a syscode from createRequestToken. The
                    // log line and the load line each call it, so each builds its own token.
                    Helpers.logDebug("loadurl ${Main.roadworksDetailUrl}?roadwork_id=${newsId}&lang=${Main.languageCode}&syscode=${UiHelper.createRequestToken()}")
                    webView.loadUrl("${Main.roadworksDetailUrl}?roadwork_id=${newsId}&lang=${Main.languageCode}&syscode=${UiHelper.createRequestToken()}")
                }catch (_:Exception) {
                    Helpers.debugLog("No Data")
                    return
                }

            }
            "notice" -> {
                try {
                    val param = JSONObject()
                    param.put("lang", Main.languageCode)
                    param.put("id", newsId)
                    ApiCaller.sendRequest(context, Main.hkeServerUrl, "etraffic_api_get_notice", param, NewsContentHandler(this, 1))
                }catch (_:Exception) {
                    Helpers.debugLog("No Data")
                    return
                }
            }
            else -> {
                Toast.makeText(context, "In progress", Toast.LENGTH_SHORT).show()
            }
        }
    }
    // ---------------------------------
    fun updateContentLayout() {
        newHeaderView.applyBackgroundColors()
        UiHelper.setDefaultBackground(mainLayout.contentRoot, 3, context)
    }
    // ---------------------------------
    fun resetPage() {
        // Only resets the field; the views change once updateContentVisibility (or reload) runs.
        page = 0
    }
    // ---------------------------------
    fun updateHeaderLabels() {
        newHeaderView.setHeaderLabel(headerTitle)
        newHeaderView.applyFontSizes()
        UiHelper.applyTextStyleDefaults(mainLayout.zoom0Label, R.dimen.font_size_little_small, 2, context)
        UiHelper.applyTextStyleDefaults(mainLayout.zoom1Label, R.dimen.font_size_large, 2, context)
    }
    // ---------------------------------
    fun updateContentVisibility() {
        if(page == 0) {
            mainLayout.dataView.visibility= View.VISIBLE
            mainLayout.mapView.visibility=View.GONE
        }else{
            mainLayout.dataView.visibility= View.GONE
            mainLayout.mapView.visibility=View.VISIBLE
        }
    }
    // ---------------------------------
    fun updateZoomControls() {
        //open & close the popup
        val popupView = mainLayout.zoomView as LinearLayout
        // Toggles the popup. On opening, the selected option's description gets the
        // talkback_selected text at its front, and every other option has that text removed. The
        // old prefix is stripped before a new one is added, so repeated openings never stack it.
        if(popupView.visibility == View.GONE){
            popupView.visibility= View.VISIBLE
            for(i in zoomArray.indices){
                if(Main.newsContentZoom == i){
                    zoomArray[i].contentDescription = context.getString(R.string.talkback_selected) +"\n"+ zoomArray[i].contentDescription.toString().replace(context.getString(R.string.talkback_selected),"").trimStart('\n')
                }else{
                    zoomArray[i].contentDescription = zoomArray[i].contentDescription.toString().replace(context.getString(R.string.talkback_selected),"").trimStart('\n')
                }
            }
        }else{
            popupView.visibility= View.GONE
        }

        //show the selected ball
        for(i in circleArray.indices){
            if(i == Main.newsContentZoom){
                circleArray[i].visibility = View.VISIBLE
            }else{
                circleArray[i].visibility = View.INVISIBLE
            }
        }
    }
    // ---------------------------------
    fun loadNews(fromView:String, id:String, type:String, roadworkColor:String = "") {
        // A new binding on every call, so views from an earlier load are dropped and all listeners
        // below are attached to fresh views.
        val inflater = LayoutInflater.from(context)
        mainLayout = OblaLioContentBinding.inflate(inflater)

        this.newsId = id
        page = 0
        Helpers.logDebug("ETRAFFIC NEWS TYPE = $type | $id | $fromView")
        this.fromView = fromView

        this.newsType = type
        // TextUtils.isDigitsOnly is true for an empty string too, so an empty type is also treated
        // as "incident".
        if(TextUtils.isDigitsOnly(type)){
            this.newsType = "incident"
        }


        if(Main.languageCode == "TC"){
            when (this.newsType) {
                "incident" -> headerTitle = "特別消息"
                "notice" -> headerTitle = "交通安排"
                "roadworks" -> headerTitle = "道路工程"
            }
        }else if(Main.languageCode == "SC"){
            when (this.newsType) {
                "incident" -> headerTitle = "特別消息"
                "notice" -> headerTitle = "交通安排"
                "roadworks" -> headerTitle = "道路工程"
            }
        }else{
            when (this.newsType) {
                "incident" -> headerTitle = "Special News"
                "notice" -> headerTitle = "Traffic Arrangement"
                "roadworks" -> headerTitle = "Roadworks"
            }
        }

        val typeList = hashMapOf(
            "incident" to context.getText(R.string.traffic_news_special_news).toString(),
            "notice" to context.getText(R.string.traffic_news_arrangement).toString(),
            "roadworks" to context.getText(R.string.traffic_news_roadwork).toString()
        )


        // Order matters: position i must be the indicator for zoom index i, matching zoomArray
        // below.
        circleArray = arrayOf(
            mainLayout.zoomC1View,
            mainLayout.zoomC2View,
            mainLayout.zoomC3View as LinearLayout,
            mainLayout.zoomC4View as LinearLayout,
            mainLayout.zoomC5View as LinearLayout
        )
        zoomArray = arrayOf(
            mainLayout.zoomS1View as LinearLayout,
            mainLayout.zoomS2View as LinearLayout,
            mainLayout.zoomS3View as LinearLayout,
            mainLayout.zoomS4View as LinearLayout,
            mainLayout.zoomS5View as LinearLayout
        )

        // A new header controller per load. updateContentLayout and updateHeaderLabels use it, so
        // they must run after this point.
        newHeaderView = HeaderController(context)
        newHeaderView.showBackButton(false)
        newHeaderView.setLeftButton(
            OblaLioClickListener(this, 0),
            R.drawable.back,
            false,
            true,
            81
        )
        newHeaderView.setLeftPanelVisibility(false, true)

        val fillHeightLayout = LinearLayout(context)
        newHeaderView.setContentView(fillHeightLayout)

        // Roadworks get the font-size button plus a location button (listener index 2). Every
        // other type gets the font-size button plus a share button built from the news id.
        if(this.newsType == "roadworks") {
            newHeaderView.setRightButton(
                1,
                OblaLioClickListener(this, 1),
                R.drawable.font_size,
                "",
                true,
                false
            )
            newHeaderView.setRightButton(
                2,
                OblaLioClickListener(this, 2),
                R.drawable.current_location_3x,
                "",
                false,
                false
            )
        } else{
            newHeaderView.setRightButton(
                1,
                OblaLioClickListener(this, 1),
                R.drawable.font_size,
                "",
                false,
                false
            )
            newHeaderView.setRightButton(
                2,
                ClickHandler(this, id, 5, false),
                R.drawable.share_2_3x,
                "",
                false,
                false
            )
        }

        mainLayout.headerView.addView(newHeaderView.getHeaderView())

        val webViewContainer = mainLayout.webviewContainer as FrameLayout
        // The binding is freshly inflated above, so this clears any views the layout itself placed
        // in the container before the WebView is added.
        webViewContainer.removeAllViews()

        // Touch listener shared by the WebView
        val onTouchListener = TouchListener(8, this)
        if(this.newsType == "roadworks") {
            // ---------------------------------
            map = MapOverlayController(context)
            val roadworks = roadworkMarkers
            roadworks.clearMarkers()

            // (Repeat for blue markers)
            val roadworksByType = roadworkBlueMarkers
            roadworksByType.clearMarkers()

            //update mapview
            Helpers.logDebug("ROADWORK PAIR AT MAP FOR : $id||${Main.mapCacheD[id]}")
            // The position is looked up by news id. A missing entry becomes (0.0, 0.0), which
            // fails the check below, so the map opens at the default position with no marker. A
            // cached pair such as (22.3, 114.2) instead centres the map there and adds one marker.
            val latlng = Main.mapCacheD[id] ?: Pair(0.0, 0.0)
            // fall back to the default map position when no location is known
            var lat = MainActivity.defaultLatitude
            var lon = MainActivity.defaultLongitude
            if(latlng.first > 0 && latlng.second > 0){
                lat = latlng.first
                lon = latlng.second
                // Colour "B" puts the marker on the blue overlay; any other value, including the
                // empty default, uses the normal one.
                if(roadworkColor == "B"){
                    roadworksByType.addMarker(Marker(id, lat, lon, LatLng(0.0, 0.0), null))
                }else{
                    roadworks.addMarker(Marker(id, lat, lon, LatLng(0.0, 0.0), null))
                }
            }
            val zoom = MainActivity.defaultZoom
            Helpers.logDebug("ROADWORK PAIR AT MAP FOR : ${id}||${lat}||${lon}||${zoom}")
            // Centres at the defaultZoom on either the marker or the default coordinates,
            // whichever the block above chose.
            map.updateView(lat, lon, zoom, false)
            map.isLoaded = false
            val roadworkTaps = TypedHandler(25, this)
            // The callback casts its arguments to String and List, so other argument types throw
            // ClassCastException at tap time.
            map.markerClickListener = { type, markers -> roadworkTaps.onMarkerTap(type as String, markers as List<*>) }
            roadworks.updateImageSize(10)
            roadworksByType.updateImageSize(10)
            // The map's marker lists are cleared before both overlays are added again, and both
            // layers are switched on whether or not they hold a marker.
            map.clearMarkers()
            map.addMarkerList(roadworks)
            map.addMarkerList(roadworksByType)
            map.setLayerVisible("roadwork", true)
            map.setLayerVisible("roadwork_blue", true)

            mainLayout.mapView.addView(map.getMainLayout())
            map.getMainLayout()
            map.mapPositionTracker = MapEventDispatcher(13, this)
            // ---------------------------------
        }


        // Must follow the header setup above, because the last two calls use newHeaderView.
        updateContentVisibility()    //content1
        updateHeaderLabels()         //header text
        updateContentLayout()        //background color

        val applicationContext = context.applicationContext
        try {
            // Built from the application context, not the activity. A failure here is logged and
            // rethrown, leaving loadNews with the header and map already set up but no WebView.
            webView = WebView(applicationContext)
            webView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            webSettings = webView.settings
            webSettings.savePassword = false
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            // JavaScript is off. Wide viewport with overview mode makes the loaded page start
            // fitted to the screen width.
            webSettings.javaScriptEnabled = false
            webSettings.builtInZoomControls = false
            webSettings.displayZoomControls = true
            webSettings.useWideViewPort = true
            webSettings.loadWithOverviewMode = true
            // ViewApi29.configure is only called on Android 10 (API 29) and later.
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                ViewApi29.configure(webView)
            }
        } catch (e: Exception) {
            Helpers.debugLog("Failed to create WebView: " + e.message)
            throw e
        }

        val l1 = mainLayout.webviewContainer as FrameLayout
        l1.addView(webView)

        // Attaches the touch listener created earlier; it is created before the roadworks block
        // but used only here.
        webView.setOnTouchListener(onTouchListener)

        // zoom option click handling and talkback text
        for (i in zoomArray.indices) {
            // Each option gets its own index, so a tap reports which of the five zoom levels was
            // chosen.
            zoomArray[i].setOnClickListener(
                SwitchClickListener(
                    i,
                    this,
                    20
                )
            )

            // Appends the talkback_button text once per inflated view. updateZoomControls later
            // adds or removes only the selected prefix and keeps this suffix.
            zoomArray[i].contentDescription = "${zoomArray[i].contentDescription}, " + context.getString(R.string.talkback_button)
        }

        // Must come after webSettings is set; openDetail goes last because it needs webView and
        // the resolved newsType.
        applyTextZoom()         // zoom size
        openDetail(id)
    }
    // ---------------------------------
    companion object {
        /** Told when an announcements answer cannot be read (MultiCallback 8): the stored ones stay. */
        val errorCallback: () -> Unit = { UiHelper.logDebug("[announcement] answer could not be read") }
    }
    // region the my news summary (its texts per type), read again when the settings close.
    val myNewsSummary: MyNewsContentView by lazy { MyNewsContentView(context, 0) }
    /** The my news settings are saved: the summary reads them again and the page before comes back. */
    fun closeMyNewsSetting(fromView: String) {
        // The summary reloads its saved settings before goBack, so the page returned to already
        // shows the new choices.
        UiHelper.logDebug("[my news] close settings from $fromView")
        myNewsSummary.loadMyNews()
        context.goBack()
    }
    /** A roadwork marker tapped on the map (TypedHandler): the page index and its redraw. */
    var selectedIndex: Int
        get() = page
        set(value) { page = value }
    /**
     * Only reapplies the data and map visibility for the current page; setting selectedIndex alone
     * changes no views until this runs.
     */
    fun reload() = updateContentVisibility()
    // endregion
}
