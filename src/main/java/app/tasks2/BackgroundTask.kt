/*
 * Packs many small unrelated jobs into one Runnable: the integer id picks a branch in run, and the
 * two untyped values are cast to whatever that branch needs. The jobs include push-token handling,
 * completing TaskCompletionSource tasks, WorkManager-style listener and future updates, API
 * requests whose responses go to callback objects, and view and map updates on the main activity.
 * A few branches create further tasks of this same class or hand work to other threads and
 * handlers, so a single run can start a chain. For example, branch 15 schedules branch 20 on the
 * UI thread. Instances never change after construction.
 */
package app.tasks2

import android.content.Context
import android.content.Intent
import android.database.SQLException
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.ProfileWriteRunnable
import app.callbacks.ActivityCallback
import app.carpark3.CarParkDetailResponseHandler
import app.carpark3.CarparkDetailsView
import app.carpark3.OnStreetParkingView
import app.futures.CancelledState
import androidx.concurrent.futures.ResolvableFuture
import app.home.HomeSearchView
import app.home.PromotionCallback
import app.net.UrlHostVerifier
import http.ConfigValue
import app.listeners.StateListener
import app.model2.AccessInfo
import app.model2.ExitInfo
import app.model2.RouteStep
import app.nearby.ImageHolder
import app.torrovio.ApiCallbackHandler
import app.net.ApiCaller
import app.net.ByteToStringCallback
import app.net.HttpRequest
import app.poi.PoiCategoryCallback
import app.poi.PoiCategoryDialog
import app.cyclepoi.BookmarkItem
import app.priority.Level
import androidx.core.os.HandlerCompat
import app.push.TokenThread
import app.routesearch.RouteSearchPanel
import app.search.KeywordSearchDialog
import app.settings.SettingContentView
import app.shared.ObjectHolder
import com.google.android.gms.tasks.TaskCompletionSource as Callback
import app.tracking.StateTracker
import app.transportcore.SendContext
import app.transportcore.TransportHub
import app.ui2.MultiCallback
import app.ui4.SearchFieldView
import app.upload.UploadTask
import app.util2.Helpers
import app.util2.MainActivityTask
import app.util2.MtrLineStationCallback
import app.util2.UiHelper
import app.work.StartToken
import app.work.WorkListener
import app.work.WorkProcessor
import app.work.WorkRunner
import app.workdelay.DelayedStopper
import app.worklaunch.TokenStopper
import androidx.work.impl.model.WorkGenerationalId as WorkKey
import com.google.firebase.messaging.FirebaseMessaging
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.firebase.MyFirebaseInstanceIDService
import com.galbefen.map.MwyMapView
import java.net.URL
import java.util.Random
import java.util.concurrent.CountDownLatch
import kotlin.jvm.internal.Ref
import kotlin.math.floor
import kotlin.math.max
import org.json.JSONObject

/**
 * Runnable whose work is selected by [id]; [caller] and [param] carry the captured values.
 */
class BackgroundTask : Runnable {

    /**
     * Chooses the branch in run. The values 0 to 28 each have their own branch, and any other
     * value falls through to the last branch, which downloads a page.
     */
    val id: Int
    /**
     * Together with param, this is cast in run to the types the chosen branch expects. A
     * mismatched id and argument pair is therefore only found when run throws ClassCastException,
     * not at construction.
     */
    val caller: Any?
    val param: Any?

    constructor(param: String, caller: PoiCategoryDialog) : this(23, caller, param)

    /**
     * Stores the three values without checking them. The secondary constructor above fixes the id
     * at 23, the category-list request.
     */
    constructor(id: Int, caller: Any?, param: Any?) {
        this.id = id
        this.caller = caller
        this.param = param
    }

    /**
     * Each call runs exactly one branch. Because the fields never change, running the same
     * instance twice repeats the same work.
     */
    override fun run() {
        when (id) {
            0 -> {
                // Either FCM service hands a new token here (MyFirebaseMessagingService is the one the manifest registers).
                val service = caller as android.app.Service
                // This is written under the "pushToken" preference, which is the same key that
                // branch 19 reads back to decide whether an HMS token is still needed.
                val refreshedToken = param as String
                UiHelper.savePreference(service.applicationContext, "pushToken", refreshedToken)
                UiHelper.registerPushToken(service.applicationContext, null)
            }
            1 -> {
                MwyMapView.cacheTile(caller as MwyMapView, param as Map<*, *>)
            }
            2 -> {
                // The messaging library's notification-open logging (its activity callbacks' step) is
                // private to the library: by reflection.
                Class.forName("com.google.firebase.messaging.FcmLifecycleCallbacks")
                    .getDeclaredMethod("logNotificationOpen", Intent::class.java)
                    .apply { isAccessible = true }.invoke(caller, param as Intent)
            }
            3 -> {
                // Completing the task through setResult or setException lets any listener waiting
                // on its Task continue. Only one of the two can succeed per source.
                val callback = param as Callback<Any?>
                val messaging = caller as FirebaseMessaging
                try {
                    // An exception thrown by onSuccess itself is also reported through onFailure.
                    // The blocking token call is private to the library: by reflection.
                    callback.setResult(FirebaseMessaging::class.java.getDeclaredMethod("blockingGetToken").apply { isAccessible = true }.invoke(messaging))
                } catch (e: Exception) {
                    // Exceptions raised inside the reflective call arrive wrapped in
                    // InvocationTargetException. A missing method surfaces as
                    // NoSuchMethodException. Either way the task completes exceptionally instead
                    // of staying pending.
                    callback.setException(e)
                }
            }
            4 -> {
                val callback = param as Callback<Any?>
                val holder = caller as ImageHolder
                try {
                    // holder.load() runs on whatever thread executes this task, and its result or
                    // exception completes the task.
                    callback.setResult(holder.load())
                } catch (e: Exception) {
                    callback.setException(e)
                }
            }
            5 -> {
                val detailsView = caller as CarparkDetailsView
                val inputParameterObject = param as JSONObject
                // The response is handled by a CarParkDetailResponseHandler bound to this same
                // view, so the result is delivered back to the view that asked for it.
                ApiCaller.call(
                    detailsView.activity,
                    Main.carparkUrl,
                    "getcarparkdetail3",
                    inputParameterObject,
                    CarParkDetailResponseHandler(detailsView),
                )
            }
            6 -> {
                // From API 28 an asynchronous main-thread handler is created, which skips
                // vsync-barrier ordering. Older releases get a plain main-looper handler.
                val handler = if (Build.VERSION.SDK_INT >= 28) {
                    HandlerCompat.createAsync(Looper.getMainLooper())
                } else {
                    Handler(Looper.getMainLooper())
                }
                // max(1000, 1) is 1000, so nextInt is between 0 and 999, and the delay below is
                // between 5000 and 5999 ms.
                val nextInt = Random().nextInt(max(1000, 1))
                handler.postDelayed(ProfileWriteRunnable(param as Context, 1), (nextInt + 5000).toLong())
            }
            7 -> {
                val processor = caller as WorkProcessor
                val workKey = param as WorkKey
                // Listeners are iterated while holding the processor's lock, so the list cannot be
                // changed mid-loop by code that uses the same lock. Each listener receives the key
                // with the flag false.
                synchronized(processor.lock) {
                    for (listener: WorkListener in processor.listeners) {
                        listener.onWorkDone(workKey, false)
                    }
                }
            }
            8 -> {
                val runner = caller as WorkRunner
                val future = param as ResolvableFuture<Any?>
                // This passes cancellation on: if the runner's own result future holds a
                // CancelledState, the given future is cancelled with interruption allowed.
                // Otherwise it is left untouched.
                if (runner.resultFuture.value is CancelledState) {
                    future.cancel(true)
                }
            }
            9 -> {
                val searchField = caller as SearchFieldView
                val stopName = param as Ref.ObjectRef<*>
                // The adapter is refreshed before the field text changes. A missing adapter skips
                // only the refresh, and the text is still set from the ref's current element,
                // which may be null.
                searchField.listAdapter?.notifyDataSetChanged()
                (searchField.searchFieldViewBinding.searchFieldValue as EditText).setText(stopName.element as CharSequence?)
            }
            10 -> {
                val stopper = caller as DelayedStopper
                val token = param as StartToken
                (stopper.launcher as TokenStopper).stop(token, 3)
            }
            11 -> {
                val uploadTask = caller as UploadTask
                try {
                    val holder = uploadTask.holder
                    val priority = Level.HIGHEST
                    val sendContext = (holder.target as SendContext).withPriority(priority)
                    // This is a synchronous upload of the holder's send context at the highest
                    // priority. The thread waiting on the latch stays blocked until the countDown
                    // below.
                    TransportHub.getInstance().uploader.upload(sendContext, 1)
                } catch (e: SQLException) {
                    // a failed upload still releases the latch below
                }
                (param as CountDownLatch).countDown()
            }
            12 -> {
                val searchPanel = caller as KeywordSearchDialog
                val fileName = param as String
                // The request carries the current language, an empty type and the dialog's
                // keyword. The handle returned by ApiCaller.call is kept on the dialog as
                // dialogHolder.
                val searchParam = JSONObject()
                searchParam.put("lang", Main.lang)
                searchParam.put("type", "")
                searchParam.put("keyword", searchPanel.keyword)
                UiHelper.logDebug("KEYWORD SEARCH PARAM = $searchParam")
                val url = Main.searchUrl
                val callback = MultiCallback(27, searchPanel, fileName)
                searchPanel.dialogHolder = ApiCaller.call(searchPanel.context, url, "keywordsearch", searchParam, callback)
            }
            13 -> {
                (caller as WebView).loadUrl(param as String)
            }
            14 -> {
                val activity = param as MainActivity
                val bundle = caller as Bundle
                // An example of the clamping: zoom "25" leaves 20, "7.8" floors to 7 and becomes
                // 10, and "12.6" becomes 12. A missing zoom gives 15. A non-numeric zoom string
                // throws NumberFormatException.
                var zoom = 20
                if (bundle.getString("zoom") != null) {
                    val requestedZoom = floor(bundle.getString("zoom")!!.toDouble()).toInt()
                    // zoom is kept between 10 and 20
                    if (requestedZoom <= 20) {
                        zoom = 10
                        if (requestedZoom >= 10) {
                            zoom = requestedZoom
                        }
                    }
                } else {
                    zoom = 15
                }
                val tmp_lat: Double
                val tmp_long: Double
                // Only longitude decides which source is used. When longitude is present, latitude
                // must be present too, or the not-null assertion throws. Otherwise the activity's
                // last known location is used, with fixed coordinates for any part it lacks.
                if (bundle.getString("longitude") != null) {
                    tmp_long = bundle.getString("longitude")!!.toDouble()
                    tmp_lat = bundle.getString("latitude")!!.toDouble()
                } else {
                    tmp_lat = activity.lastLocation?.latitude ?: 22.297897
                    tmp_long = activity.lastLocation?.longitude ?: 114.172774
                }
                // The parking view is created and initialised once and reused afterwards. It is
                // always reloaded and shown before the map is centred and the location marked at
                // the clamped zoom.
                if (activity.onStreetParkingViewOrNull == null) {
                    activity.onStreetParkingView = OnStreetParkingView(activity)
                    activity.onStreetParkingView.initialize("homeView")
                }
                activity.onStreetParkingView.reload()
                activity.updateUI(activity.onStreetParkingView.getMainView(), "OnStreetParkingView", "", false)
                UiHelper.logDebug("TMP LAT =$tmp_lat||TMP LON =$tmp_long||ZOOM =$zoom")
                activity.onStreetParkingView.map.centerOn(tmp_lat, tmp_long)
                activity.onStreetParkingView.showLocation(tmp_lat, tmp_long, zoom)
            }
            15 -> {
                val activity = caller as MainActivity
                val tempAct = param as MainActivity
                try {
                    // The availability check runs on this task's thread. Its flags are then passed
                    // to the UI thread as branch 20, and any exception is only printed.
                    val passFlag = activity.checkAvailability(tempAct.applicationContext)
                    tempAct.runOnUiThread(BackgroundTask(20, passFlag, activity))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            16 -> {
                val params = caller as List<*>
                val activity = param as MainActivity
                val url = Helpers.concat(Main.phpBaseUrl, "getappid.php")
                val callback = ActivityCallback(activity, 14)
                // Branch 21 uses the same wiring. The callback is wrapped in ApiCallbackHandler,
                // one BooleanRef is shared by the host-verifying error handler and the
                // byte-to-string response callback, and httpAsync is assigned before start so the
                // request object holds the running call.
                val request = HttpRequest(url)
                val bridge = ApiCallbackHandler(4, callback)
                val handled = Ref.BooleanRef()
                val client = ConfigValue()
                client.setErrorHandler(UrlHostVerifier(request, bridge, handled))
                request.httpAsync = client.newPost(url, params).execute(ByteToStringCallback(bridge, handled))
                request.httpAsync.start()
            }
            17 -> {
                val langArray = caller as ArrayList<*>
                val activity = param as MainActivity
                val size = langArray.size
                // One getMtrLineStation request is sent per language, in list order, and each has
                // its own callback tagged with that language. An empty list sends nothing.
                for (i in 0 until size) {
                    val lang = langArray[i] as String
                    val requestParam = Helpers.newJsonObject("lang", lang)
                    ApiCaller.call(
                        activity,
                        Main.apiUrl,
                        "getMtrLineStation",
                        requestParam,
                        MtrLineStationCallback(2, lang, activity),
                    )
                }
            }
            18 -> {
                val activity = caller as MainActivity
                val view = param as ViewGroup
                // When the view is the route search panel's layout, MainActivityTask 11 is posted
                // to the main thread 300 ms later. This is in addition to the check below and does
                // not replace it.
                if (activity.routeSearchPanelOrNull != null && view == activity.routeSearchPanel.getMainLayout()) {
                    Handler(Looper.getMainLooper()).postDelayed(MainActivityTask(activity, 11), 300L)
                }
                // the shared content view is attached only when no other panel owns this view
                if ((activity.homeViewOrNull == null || view != activity.homeView.getView())
                    && (activity.routeSearchPanelOrNull == null || view != activity.routeSearchPanel.getMainLayout())
                    && (activity.nearbyViewOrNull == null || view != activity.nearbyView.mainLayout.expandViewLinearView)
                    && (activity.bookmarkViewOrNull == null || view != activity.bookmarkView.getBookmarkView())
                    && (activity.newsViewOrNull == null || view != activity.newsView.getContentView())
                    && (activity.settingViewOrNull == null || view != activity.settingView.getView())
                    && (activity.aboutViewOrNull == null || view != activity.aboutView.getView())
                    && (activity.trafficViewOrNull == null || view != activity.trafficView.getTrafficArrangementView())
                    && (activity.cameraViewOrNull == null || view != activity.cameraView.getRouteCctvView())
                ) {
                    // The extra panel counts as the owner only when it is enabled, exists, has
                    // content and owns this view. Failing any of those still attaches the content
                    // view.
                    if (!Main.extraPanelEnabled
                        || activity.extraViewOrNull == null
                        || activity.extraView.content == null
                        || view != activity.extraView.getView()
                    ) {
                        // A View can have only one parent, and addView throws if the root already
                        // has one. So the old parent is emptied first, under the activity's lock.
                        synchronized(activity) {
                            if (activity.contentViewOrNull != null && activity.getContentView().getRootView().parent != null) {
                                val parent = activity.getContentView().getRootView().parent
                                (parent as ViewGroup).removeAllViews()
                            }
                            (activity.binding.mainContainer as LinearLayout).addView(activity.getContentView().getRootView())
                        }
                    }
                }
            }
            19 -> {
                val activity = caller as MainActivity
                val token = param as Ref.ObjectRef<*>
                // An HMS token thread starts only when HMS is available and either the
                // just-obtained token is empty or no token has been saved under "pushToken" yet.
                if (UiHelper.isHmsAvailable(activity.appContext)
                    && (token.element == ""
                        || UiHelper.getPreference(activity.appContext, "pushToken", "") == "")
                ) {
                    UiHelper.logDebug(">>>>>>> getFcmToken = " + token.element + " >>> Go to getHmsToken")
                    TokenThread(3, activity).start()
                }
            }
            20 -> {
                val passFlag = caller as BooleanArray?
                // the availability flags are read but lead to no action
                if (passFlag!![0] && passFlag[1]) {
                    // nothing to show
                }
            }
            21 -> {
                val params = caller as List<*>
                val homeSearchView = param as HomeSearchView
                val url = Helpers.concat(Main.phpBaseUrl, "et/getPromotion.php")
                val callback = PromotionCallback(homeSearchView, 0)
                val request = HttpRequest(url)
                val bridge = ApiCallbackHandler(4, callback)
                val handled = Ref.BooleanRef()
                val client = ConfigValue()
                client.setErrorHandler(UrlHostVerifier(request, bridge, handled))
                request.httpAsync = client.newPost(url, params).execute(ByteToStringCallback(bridge, handled))
                request.httpAsync.start()
            }
            22 -> {
                @Suppress("UNCHECKED_CAST")
                val listenersList = caller as List<StateListener>
                val tracker = param as StateTracker
                // Every listener receives the tracker's current state, read once per listener. An
                // empty list does nothing.
                for (listener in listenersList) {
                    listener.onStateChanged(tracker.currentState)
                }
            }
            23 -> {
                val fromView = param as String
                val dialog = caller as PoiCategoryDialog
                val param_2 = JSONObject()
                // The isControlPoint flag is added only when the dialog was opened from one of the
                // two named content views. The language, list mode and elderly setting are always
                // sent.
                if (fromView == "xbiContentView" || fromView == "xbi2ContentView") {
                    param_2.put("isControlPoint", "Y")
                }
                param_2.put("lang", Main.lang)
                param_2.put("mode", "categoryList")
                param_2.put("elderly", Main.elderly)
                // Cached categories are deleted before the request is sent. If the request fails,
                // the table stays empty until a later request refills it.
                UiHelper.execSql("DELETE FROM poi_category", null)
                ApiCaller.call(dialog.activity, Main.apiUrl, "getCategory", param_2, PoiCategoryCallback(dialog, 1))
            }
            24 -> {
                (caller as RouteSearchPanel).onRouteItemClicked(
                    (param as AccessInfo).seq,
                )
            }
            25 -> {
                (caller as RouteSearchPanel).onRouteItemClicked(
                    (param as ExitInfo).seq,
                )
            }
            26 -> {
                (caller as RouteSearchPanel).onRouteItemClicked(
                    (param as RouteStep).stepNo,
                )
            }
            27 -> {
                val panel = caller as RouteSearchPanel
                val myLoc = param as Ref.ObjectRef<*>
                // This is a one-shot location update: the panel gets the location, which may be
                // null, and then the activity's tracker stops updating.
                panel.updateLocation(myLoc.element as Location?)
                panel.activity.locationTracker.stopUpdating()
            }
            28 -> {
                val holder = caller as ObjectHolder
                val cyclePOI = param as BookmarkItem
                val cyclingView = (holder.target as MainActivity).cyclingView
                val lat = cyclePOI.latitude
                val lng = cyclePOI.longitude
                // The map is moved to the bookmark's coordinates at zoom 18 only when the cycling
                // view already has a map. Otherwise nothing happens.
                if (cyclingView.mapOrNull != null) {
                    cyclingView.map.moveToZoom(lat, lng, 18)
                }
            }
            else -> {
                val url = caller as Ref.ObjectRef<*>
                val settingView = param as SettingContentView
                try {
                    // readBytes blocks until the whole response body has been read. The body is
                    // decoded as UTF-8 and loaded into the settings web view as HTML.
                    val result = String(URL(url.element as String).readBytes(), Charsets.UTF_8)
                    UiHelper.logDebug("URL >>>> " + url.element + " ||Result " + result)
                    UiHelper.loadHtml(settingView.binding.webView, result)
                } catch (e: Exception) {
                    // the web view keeps its current content when the page cannot be loaded
                }
            }
        }
    }
}
