/*
 * Shows the details page for one car park: a header bar with back, current-location and bookmark
 * buttons, vacancy labels, From/To route buttons and a web view that loads the car park's HTML
 * detail page. bindCarPark fills all of this from its arguments and a local bookmark query, then
 * sends the vacancy request. applyTextStyles and applyLayoutStyle restyle the page, and
 * refreshView also restyles other views the activity currently holds. The fields written by
 * bindCarPark are read later by click listeners, callDrivePage and getCarParkTypeLabel, and
 * network and page results go to callback classes that receive this view. Call bindCarPark before
 * getRootView, because the back listener that applyTextStyles installs does nothing until
 * bindCarPark replaces it.
 */
package com.galbefen.component.car_park.view

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import api.ApiClient
import binding.CarParkDetailsBinding
import com.galbefen.AppHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.ui3.LoadingDialog
import header.HeaderBar
import org.json.JSONArray
import org.json.JSONObject
import tf.d0_2
import tf.e0_2
import tf.j1_2
import tf.o0_2
import views.ActivityAction

/**
 * One binding is inflated when the object is built and reused on every bindCarPark call, so each
 * bind has to reset the header and overwrite the labels, listeners and web view client.
 */
class CarParkDetailsView(context: MainActivity) {
    var activity = context
        private set
    /**
     * The coordinates stay 0.0 until bindCarPark stores the car park's position.
     */
    private var latitude : Double = 0.0
    private var longitude : Double = 0.0
    private var bookmarked : Boolean = false
    /**
     * Publicly settable, but bindCarPark keeps it unchanged once it holds
     * "xbiControlPointCarparkListView" or "xbiContentView".
     */
    var fromView = ""
    /**
     * A non-empty xbiType overrides the saved "selectedCarParkType" preference in
     * getCarParkTypeLabel and callDrivePage.
     */
    private var xbiType = ""
    private var carParkType = ""
    private var name = ""
    private var parkId = ""
    // scope
    private val scope: d0_2 = e0_2.a(j1_2.b(null, 1, null).plus(o0_2.b()))
    // construct page from XML
    private val inflater = LayoutInflater.from(activity)
    private val mainLayout = CarParkDetailsBinding.inflate(inflater)
    private val titleBar: HeaderBar = HeaderBar(activity)
    private val layoutSizes: IntArray = AppHelper.computeLayoutSizes(Main.getScreenWidth(), Main.getScreenHeight())
    // listeners
    private var bookmarkListener = View.OnClickListener { }
    private var backListener = View.OnClickListener { }

    fun applyLayoutStyle() {
        val view_carpark_details = mainLayout.carparkDetailsView
        // getThemeColor resolves the index through AppHelper for the current theme.
        view_carpark_details.setBackgroundColor(getThemeColor(3))

        val spacing : Float = 1F
        // With a spacing factor of 1 the stroke equals the theme stroke width, so a width of 2
        // gives 2 after toInt().
        AppHelper.setRoundedBackground(mainLayout.carparkDetailsFromView, 63, 5, (Main.getThemeStrokeWidth() * spacing).toInt(), activity)
        AppHelper.setRoundedBackground(mainLayout.carparkDetailsToView, 63, 5, (Main.getThemeStrokeWidth() * spacing).toInt(), activity)

        // the web view's dark rendering follows the night mode
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                when (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_YES -> WebSettingsCompat.setForceDark(
                        mainLayout.carparkDetailsWebView.settings,
                        WebSettingsCompat.FORCE_DARK_ON
                    )

                    // An undefined night mode is treated like day, so dark rendering is turned
                    // off.
                    Configuration.UI_MODE_NIGHT_NO,
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> WebSettingsCompat.setForceDark(
                        mainLayout.carparkDetailsWebView.settings,
                        WebSettingsCompat.FORCE_DARK_OFF
                    )
                }
            }
        }
    }

    fun applyTextStyles(){
        // Each call passes a font dimension resource, a style index and the activity to
        // AppHelper.setTextStyle.
        AppHelper.setTextStyle(mainLayout.carparkDetailsVacancyLabel, R.dimen.font_size_large, 6, activity)
        AppHelper.setTextStyle(mainLayout.carparkDetailsChargerVacancyLabel, R.dimen.font_size_large, 6, activity)
        AppHelper.setTextStyle(mainLayout.carparkDetailsVacancy, R.dimen.font_size_cp_detail, 26, activity)
        AppHelper.setTextStyle(mainLayout.carparkDetailsDesc, R.dimen.font_size_little_large, 39, activity)
        AppHelper.setTextStyle(mainLayout.carparkDetailsType, R.dimen.font_size_little_large, 6, activity)
        AppHelper.setTextStyle(mainLayout.carparkDetailsDatetime, R.dimen.font_size_little_large, 6, activity)
        AppHelper.setTextStyle(mainLayout.carparkDetailsChargerVacancy, R.dimen.font_size_cp_detail, 26, activity)
        AppHelper.setTextStyle(mainLayout.carparkDetailsChargerVacancyDesc, R.dimen.font_size_little_large, 39, activity)
        AppHelper.setTextStyle(mainLayout.carparkDetailsChargerVacancyType, R.dimen.font_size_little_large, 6, activity)
        AppHelper.setTextStyle(mainLayout.carparkDetailsChargerVacancyInfo, R.dimen.font_size_little_large, 26, activity)
        AppHelper.setTextStyle(mainLayout.carparkDetailsChargerVacancyDatetime, R.dimen.font_size_little_large, 6, activity)
        AppHelper.setTextStyle(mainLayout.carparkDetailsFromLabel, R.dimen.font_size_little_large, 6, activity)
        AppHelper.setTextStyle(mainLayout.carparkDetailsToLabel, R.dimen.font_size_little_large, 6, activity)
        AppHelper.setTextStyle(mainLayout.carparkDetailsFromLabel, R.dimen.font_size_little_large, 6, activity)
        AppHelper.setTextStyle(mainLayout.carparkDetailsToLabel, R.dimen.font_size_little_large, 6, activity)
        // title header
        if (fromView == "HomeView") {
            titleBar.setLeftButton(backListener, R.drawable.bottom_home, true, true)
        } else {
            titleBar.setLeftButton(backListener, R.drawable.back, false, true)
        }
        // The theme is applied after the left button is set, so the button is styled too.
        titleBar.applyTheme()
    }

    fun refreshView(){
        // This page is restyled first, then each other view the activity holds.
        applyTextStyles()
        applyLayoutStyle()
        // Each other view is refreshed only when the activity reports that it exists, so its
        // getter is never called for an absent view.
        if (activity.hasSearchResultView()) activity.getNearbyCarParkView().refreshView()
        if (activity.hasRouteListView()) activity.getMyBookmarkView().refreshView()
        if (activity.hasCoachListView()) activity.getMyBookmarkViewNew().refreshView()
        if (activity.hasPromoView()) activity.getXbi2ContentView().refreshView()
        if (activity.hasRouteMapView()) activity.getXbi2ControlPointCarparkListView().refreshView()
    }

    /**
     * Binds the page to one car park. fromView defaults to "HomeView", and xbiType and carParkType
     * default to empty.
     */
    fun bindCarPark(parkId: String, eParkId: String, name: String, address: String, latitude: Double, longitude: Double, fromView: String = "HomeView", xbiType: String = "", carParkType: String = "") {
        this.xbiType = xbiType
        this.carParkType = carParkType
        this.latitude = latitude
        this.longitude = longitude
        this.name = name
        this.parkId = parkId
        // Example: if fromView is already "xbiContentView" and this call passes "HomeView",
        // fromView stays "xbiContentView".
        if (this.fromView != "xbiControlPointCarparkListView" && this.fromView != "xbiContentView") this.fromView = fromView
        // The header is reset and cleared so buttons from an earlier bind do not remain.
        titleBar.reset()
        titleBar.clearButtons()
        // back button
        backListener = View.OnClickListener {
            activity.handleBackKey()
        }
        // from current location button
        if (this.fromView != "xbiControlPointCarparkListView") {
            // The current-location button is left out when coming from
            // "xbiControlPointCarparkListView". Otherwise the nearby view is told its source is
            // "xbi2ContentView" or "CarParkDetailsView".
            val listenerSource = if (this.fromView == "xbi2ContentView") {
                "xbi2ContentView"
            } else {
                "CarParkDetailsView"
            }
            // Inside the listener, latitude and longitude are the bindCarPark parameters, which
            // shadow the fields, so each listener keeps the position of its own bind.
            val listener = View.OnClickListener {
                // The nearby car park overlay is created only when the activity has none. Its
                // source, view state and location are then set before it is shown, and it is
                // updated, moved and its map refreshed after showing.
                if (!activity.hasSearchResultView()) {
                    activity.setMapOverlayView(ActivityAction(activity))
                    activity.getNearbyCarParkView().initView(listenerSource)
                }
                activity.getNearbyCarParkView().setFromView(listenerSource)
                MainActivity.setViewState(19)
                activity.getNearbyCarParkView().setLocation(latitude, longitude)
                activity.showView(activity.getNearbyCarParkView().getRootView())
                activity.getNearbyCarParkView().updateView()
                activity.getNearbyCarParkView().moveToLocation(latitude, longitude)
                activity.getNearbyCarParkView().getMapController().refresh()
            }
            // Slot 1 of the right side of the header holds the location button, and slot 2 holds
            // the bookmark button.
            titleBar.setRightButton(
                1,
                listener,
                R.drawable.current_location_3x,
                activity.getString(R.string.general_location),
                false,
                false
            )
        }
        // bookmark button
        // check bookmark status
        var bookmark = AppHelper.queryDatabase(
            "SELECT * FROM e_bookmark_carpark WHERE parkid = ? AND eparkid = ?",
            arrayListOf(
                hashMapOf('s' to parkId),
                hashMapOf('s' to eParkId)
            )
        )
        // The car park counts as bookmarked when at least one row matches both parkid and eparkid.
        bookmarked = bookmark.size > 0
        // The click re-queries the bookmark table so the isBookmarked value sent to handleBookmark
        // reflects changes made after this bind.
        bookmarkListener = View.OnClickListener {
            arrayListOf("BOOKMARK", "BOOKMARK_HOME", "STREET_VIEW")
            val info: JSONObject = JSONObject()
            info.put("TYPE", "CARPARK")
            info.put("NAME", name)
            // Coordinates are stored as Float in the JSON sent to the bookmark handler.
            info.put("LAT", latitude.toFloat())
            info.put("LON", longitude.toFloat())
            info.put("ADDRESS", address)
            info.put("PARK_ID", parkId)
            info.put("EPARK_ID", eParkId)
            info.put("TOHOME", "Y")
            bookmark = AppHelper.queryDatabase(
                "SELECT * FROM e_bookmark_carpark WHERE parkid = ? AND eparkid = ?",
                arrayListOf(
                    hashMapOf('s' to parkId),
                    hashMapOf('s' to eParkId)
                )
            )
            bookmarked = bookmark.size > 0
            info.put("isBookmarked", bookmarked)
            AppHelper.handleBookmark(activity, "CARPARK", info)
        }
        val bookmarkTitle: String = activity.getString(R.string.general_add_bookmark)
        // The first set of slot 2 includes the title, and setBookmarked then replaces the icon to
        // match the queried state, with an empty title.
        titleBar.setRightButton(
            2,
            this.bookmarkListener,
            R.drawable.bookmark,
            bookmarkTitle,
            false,
            false
        )
        setBookmarked(bookmarked)
        // display title name
        titleBar.setTitle(name)
        titleBar.setExtraView(LinearLayout(activity))
        titleBar.setStyle(false, true)
        // The container is emptied before the header view is added again. Adding a view that still
        // has this parent would throw on a second bind.
        mainLayout.carparkDetailsTitleBar.removeAllViews()
        mainLayout.carparkDetailsTitleBar.addView(titleBar.getView())
        // vacancy
        // get vacancy background drawable
        val vacancyDrawable = ContextCompat.getDrawable(
            activity,
            R.drawable.shape_round_10
        )!!.constantState!!.newDrawable().mutate()
        AppHelper.tintDrawable(vacancyDrawable, getThemeColor(63))
        AppHelper.setBackgroundDrawable(activity, mainLayout.carparkDetailsVacancyView, vacancyDrawable)
        mainLayout.carparkDetailsVacancyLabel.text = activity.getString(R.string.carpark_details_vacancy_label)
        mainLayout.carparkDetailsChargerVacancyLabel.text = activity.getString(R.string.carpark_details_vacancy_ev)
        // The vacancy button re-requests vacancy, reloads the detail page and replaces the web
        // view client with a CarParkWebViewClient bound to this view.
        mainLayout.carparkDetailsVacancyButton.setOnClickListener {
            callVacancyAPI(parkId)
            mainLayout.carparkDetailsWebView.loadUrl(
                Main.getUrlPrefix() + "td/getcarparkdetail_html_ori_v3.php?individual_id=" + parkId + "&lang=" + Main.getCurrentLang() + "&syscode=" + AppHelper.getSysCode()
            )
            mainLayout.carparkDetailsWebView.webViewClient = CarParkWebViewClient(this)
        }
        // carpark type
        if (xbiType.isNotEmpty()) {
            mainLayout.carparkDetailsType.text = activity.getString(R.string.carpark_details_type) + ": " + getCarParkTypeLabel()
        } else {
            mainLayout.carparkDetailsType.text = activity.getString(R.string.carpark_details_type) + ": " + getCarParkTypeLabel()
        }
        // charger carpark type
        mainLayout.carparkDetailsChargerVacancyType.text = activity.getString(R.string.carpark_details_vacancy_ev_type) + " : " + activity.getString(R.string.carpark_details_vacancy_ev_mc)
        // The EV charger type line is hidden when Main.isMoBikeOnly() is true.
        if (Main.isMoBikeOnly()) {
            mainLayout.carparkDetailsChargerVacancyType.visibility = View.GONE
        }
        // The vacancy block starts hidden on every bind.
        mainLayout.carparkDetailsVacancyView.visibility =
            View.GONE
        // The car park position is also stored on MainActivity.
        MainActivity.setCarParkLatitude(latitude)
        MainActivity.setCarParkLongitude(longitude)
        // fetch realtime vacancy
        callVacancyAPI(parkId)
        // GO FROM
        mainLayout.carparkDetailsFromLabel.text = activity.getString(R.string.carpark_details_from_label)
        // The From and To buttons pass this bind's name, coordinates and parkId to callDrivePage.
        mainLayout.carparkDetailsFromView.setOnClickListener { callDrivePage("From", name, latitude, longitude, parkId) }
        // GO TO
        mainLayout.carparkDetailsToLabel.text = activity.getString(R.string.carpark_details_to_label)
        mainLayout.carparkDetailsToView.setOnClickListener { callDrivePage("To", name, latitude, longitude, parkId) }
        // web view
        mainLayout.carparkDetailsWebView.settings.javaScriptEnabled = true
        // File access is off while JavaScript is on.
        mainLayout.carparkDetailsWebView.settings.allowFileAccess = false
        // Overview mode together with a wide viewport scales the page to fit the view width.
        mainLayout.carparkDetailsWebView.settings.loadWithOverviewMode = true
        mainLayout.carparkDetailsWebView.settings.useWideViewPort = true
        // Below API 33, where supported, only the page's own dark theme is used for darkening.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY))
                WebSettingsCompat.setForceDarkStrategy(
                    mainLayout.carparkDetailsWebView.settings,
                    WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY
                )
        }
        AppHelper.log("CarParkDetailsView", "[cpdv] SDK: ${Build.VERSION.SDK_INT}")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                when (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK){
                    Configuration.UI_MODE_NIGHT_YES -> WebSettingsCompat.setForceDark(
                        mainLayout.carparkDetailsWebView.settings,
                        WebSettingsCompat.FORCE_DARK_ON)
                    Configuration.UI_MODE_NIGHT_NO,
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> WebSettingsCompat.setForceDark(
                        mainLayout.carparkDetailsWebView.settings,
                        WebSettingsCompat.FORCE_DARK_OFF)
                }
            }
        }
        // Example: with parkId "12" and language "en", the URL is the prefix +
        // "td/getcarparkdetail_html_ori_v3.php?individual_id=12&lang=en&syscode=" + the sys code.
        val carParkUrl = Main.getUrlPrefix() + "td/getcarparkdetail_html_ori_v3.php?individual_id=" + parkId + "&lang=" + Main.getCurrentLang() + "&syscode=" + AppHelper.getSysCode()
        AppHelper.log("CarParkDetailsView", "[cpdv] url: $carParkUrl")
        mainLayout.carparkDetailsWebView.loadUrl(carParkUrl)
        // This client replaces any CarParkWebViewClient set by an earlier vacancy button click,
        // until the button is pressed again.
        mainLayout.carparkDetailsWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // Every finished page load scrolls back to the top.
                view.scrollTo(0, 0)
            }

            // links open outside the app
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                // Each link the user follows is sent to an ACTION_VIEW intent, and returning true
                // stops the WebView from loading it. The initial loadUrl does not pass through
                // this method.
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                activity.startActivity(i)
                return true
            }
        }
        // Styles are applied again after the header buttons are rebuilt, so the left button gets
        // the new backListener.
        applyTextStyles()
        applyLayoutStyle()
    }

    /**
     * Stores route endpoints on the activity and posts "getcarparkdetail2". DrivePageCallback
     * receives the type and this view.
     */
    fun callDrivePage(type : String, locationName: String, lat: Double, lon: Double, parkIdValue: String) {
        AppHelper.log("CarParkDetailsView", "[cpdv] callDrivePage")
        val params = JSONObject()
        params.put("lang", Main.getCurrentLang())
        params.put("individual_id", parkIdValue)
        // The vacancy type is xbiType when set, otherwise the "selectedCarParkType" preference,
        // which defaults to "P".
        if (xbiType.isNotEmpty()) {
            params.put("carparkVacancyType", xbiType)
        } else {
            params.put("carparkVacancyType", AppHelper.getPreference(activity, "selectedCarParkType", "P"))
        }
        // For "From" the car park becomes the previous point and the device's last location
        // becomes the saved point named as the current location. When no last location exists, the
        // saved side is left as it was.
        if (type == "From") {
            activity.setPreviousLatitude(lat)
            activity.setPreviousLongitude(lon)
            activity.setCurrentRouteId2(locationName)
            activity.setLastQuery("")
            activity.setCurrentScreenName("")
            val lastLocation = activity.getLastLocation()
            if (lastLocation != null) {
                activity.setLastSavedLatitude(lastLocation.latitude)
                activity.setLastSavedLongitude(lastLocation.longitude)
                val currentLocation: String = activity.getString(R.string.general_current_location)
                activity.setRouteName(currentLocation)
            }
        } else if (type == "To") {
            val lastLocation = activity.getLastLocation()
            if (lastLocation != null) {
                activity.setPreviousLatitude(lastLocation.latitude)
                activity.setPreviousLongitude(lastLocation.longitude)
                val currentLocation: String = activity.getString(R.string.general_current_location)
                activity.setCurrentRouteId2(currentLocation)
            }
            activity.setLastSavedLatitude(lat)
            activity.setLastSavedLongitude(lon)
            activity.setRouteName(locationName)
            activity.setCurrentLang("")
            activity.setScreenTitle("")
        }
        ApiClient.post(activity, Main.getApiKey(), "getcarparkdetail2", params, DrivePageCallback(type, this))
    }

    /**
     * Requests realtime vacancy through "getcarparkdetail3". The result goes to
     * CarParkDetailsViewCallVacancyAPI.
     */
    fun callVacancyAPI(individualId: String) {
        val params = JSONObject()
        params.put("lang", Main.getCurrentLang())
        params.put("individual_id", individualId)
        val vacancyType =
            AppHelper.getPreference(activity, "selectedCarParkType", "P")
        val vacancyTypeArr = JSONArray()
        // A preference of "P" or "P_EV_MC" asks for both types, giving ["P","P_EV_MC"]. Any other
        // value is sent alone, so "X" gives ["X"].
        if ((vacancyType == "P") ||  (vacancyType == "P_EV_MC")) {
            vacancyTypeArr.put("P")
            vacancyTypeArr.put("P_EV_MC")
        } else {
            vacancyTypeArr.put(vacancyType)
        }
        params.put("carparkVacancyType", vacancyTypeArr)
        params.put("isShowRunInOut", "Y")
        if (Main.isMoBikeOnly()) {
            params.put("isShowAllEvCharger", "Y")
        }
        // A loading dialog is shown before the request is queued.
        val loading: LoadingDialog = activity.launchIntent3()
        loading.show(
            "", activity.getString(R.string.general_loading), false, true
        )
        // The post runs on the activity's work handler after a 100 ms delay, not inline.
        activity.getWorkHandler().postDelayed({
            ApiClient.post(
                activity,
                Main.getApiKey(),
                "getcarparkdetail3",
                params,
                CarParkDetailsViewCallVacancyAPI(this)
            )
        }, 100L)
    }

    /**
     * xbiType takes precedence. If it is set but not in the map, the result is "" with no fallback
     * to the preference.
     */
    fun getCarParkTypeLabel(): String {
        var label = ""
        if (xbiType.isNotEmpty()) {
            val xbiTypeLabel = AppHelper.getXbiCarParkTypeMap()
            if (xbiTypeLabel.containsKey(xbiType)) {
                // Element 1 of each map entry is used as a string resource id.
                label = activity.getString(xbiTypeLabel[xbiType]!![1])
            }
            return label
        }
        val vacancyType: String = AppHelper.getPreference(
            activity, "selectedCarParkType", "P"
        )!!
        val carParkTypeLabel = AppHelper.getCarParkTypeMap()
        if (carParkTypeLabel.containsKey(vacancyType)) {
            label = activity.getString(carParkTypeLabel[vacancyType]!![1])
        }
        return label
    }

    fun getThemeColor(index: Int):Int{
        return AppHelper.getThemeColor(activity, index)
    }

    /**
     * Every call restyles the page and related views and makes the root fill its parent.
     */
    fun getRootView(): ViewGroup {
        refreshView()
        mainLayout.carparkDetailsView.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        return mainLayout.carparkDetailsView
    }

    /**
     * Bookmarked shows the shortcut_bookmark icon with the flag true, and otherwise the plain
     * bookmark icon with false. Both keep the current bookmarkListener and an empty title.
     */
    fun setBookmarked(bookmarked: Boolean) {
        this.bookmarked = bookmarked
        if (bookmarked) {
            titleBar.setRightButton(
                2,
                bookmarkListener,
                R.drawable.shortcut_bookmark,
                "",
                true,
                false
            )
        } else {
            titleBar.setRightButton(
                2,
                bookmarkListener,
                R.drawable.bookmark,
                "",
                false,
                false
            )
        }
    }

    companion object {}
}
