// Kind 10 runs work-runtime's Processor's executed-work listener and the last kind emoji2's background font loader, reaching their package-private and private members by reflection.

package app.ui2

import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import java.util.concurrent.Callable as TaskCallable
import app.async.TaskSuccessListener
import app.bottommenu.RouteDetailView
import app.bottommenu.RouteDetailsParser
import app.callbacks.ActivityCallback
import app.carpark.CarPark
import app.carpark2.OnStreetMarkerManager
import app.carpark3.CarparkDetailsView
import com.google.common.util.concurrent.ListenableFuture
import app.emoji.loader.EmojiLoadCallback
import androidx.emoji2.text.EmojiCompat.MetadataRepoLoader as EmojiLoader
import androidx.emoji2.text.EmojiCompat.MetadataRepoLoaderCallback as FontLoadCallback
import app.home.HomeSearchView
import androidx.work.impl.model.generationalId
import app.listener.XbiWaitingTimeHandler
import app.listener.XbiWebViewHandler
import app.map2.MapOverlayController
import app.torrovio.ApiCallbackHandler
import app.routesearch.ItemListHandler
import app.routesearch.RouteSearchP2PDetailPresenter
import app.routesearch.RouteSearchView
import androidx.work.impl.WorkerWrapper as PendingJob
import androidx.work.impl.Processor as TaskScheduler
import app.settings.SettingContentView
import com.google.android.gms.tasks.TaskCompletionSource as Callback
import com.google.android.gms.tasks.Task
import app.oblalio.OblaLioView
import app.oblalio.TrafficOpenedRecords
import app.ui3.CallbackResultHandler
import app.ui3.KeywordSearchCallback
import app.ui3.NewQuickSearchDialog
import app.ui3.SimpleSearchDialog
import webcast.ResponseHandler
import androidx.work.Logger as WorkLogger
import androidx.emoji2.text.DefaultEmojiCompatConfig
import com.google.firebase.messaging.EnhancedIntentService
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.view.webview.WebViewClickHandler
import com.galbefen.view.webview.WebViewController
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.ThreadPoolExecutor
import kotlin.jvm.internal.Ref
import app.net.ApiCaller
import app.net.HttpRequest
import org.json.JSONArray
import org.json.JSONObject
import app.util2.DispatchLambda
import app.util2.EtaLogUploadCallback
import app.util2.UiHelper

// Runs one of several deferred tasks, chosen by [type].
class BackClickListener : Runnable {
    /**
     * Selects the branch of run(); kinds 0 to 23 have their own branch and any other value falls
     * through to the emoji loader branch.
     */
    val type: Int
    /**
     * Untyped slot whose meaning depends on type; for example kind 8 holds a Callable here and
     * kind 10 the work Processor.
     */
    val target: Any?
    val payload: Any?
    val callback: Any?

    constructor(target: MainActivity, payload: JSONObject, callback: () -> Unit) {
        // Fixes kind 13, whose branch sends the body in payload and hands callback to an
        // ApiCallbackHandler.
        this.type = 13
        this.target = target
        this.payload = payload
        this.callback = callback
    }
    /**
     * General form, with fields taken in the order target, payload, callback.
     */
    constructor(target: Any?, payload: Any?, callback: Any?, type: Int) {
        this.type = type
        this.target = target
        this.payload = payload
        this.callback = callback
    }
    /**
     * Stores the same fields as the general form; only the parameter order differs, with the
     * String callback second.
     */
    constructor(target: Any?, callback: String, payload: Any?, type: Int) {
        this.type = type
        this.target = target
        this.callback = callback
        this.payload = payload
    }
    /**
     * Same fields again, with the String callback taken first.
     */
    constructor(callback: String, target: Any?, payload: Any?, type: Int) {
        this.type = type
        this.callback = callback
        this.target = target
        this.payload = payload
    }
    /**
     * Fixes kind 11, whose branch requests the route line for this view.
     */
    constructor(target: RouteDetailView, payload: JSONObject, callback: () -> Unit) {
        this.type = 11
        this.target = target
        this.payload = payload
        this.callback = callback
    }

    /**
     * Each kind casts target, payload and callback to its own types inside its branch, so a
     * mismatched combination only fails with a ClassCastException when run() is called, not at
     * construction.
     */
    override fun run() {
        when (type) {
            // Kind 0 shows the real-time view only when the stop value is a favourite under
            // "MTR_STOP"; otherwise it is set to GONE, so a reused holder does not keep an earlier
            // state.
            0 -> {
                val holder = target as P2pSearchResultViewHolder
                val adapter = payload as SearchResultP2pAdapter
                val value = callback as String
                holder.realTimeTouristView.visibility = if (adapter.activity.isFavourite("MTR_STOP", value)) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
            1 -> {
                val value = callback as String
                val holder = target as RouteStopViewHolder
                val adapter = payload as RouteStopAdapter
                // An empty string returns at once and leaves any remarks already in the layout
                // untouched.
                if (value.isNotEmpty()) {
                    // From API S the string is parsed as it is; on older versions every backslash
                    // is removed first, so [{\"k\":1}] becomes [{"k":1}] before parsing.
                    val s = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        JSONArray(value)
                    } else {
                        JSONArray(value.replace("\\", ""))
                    }
                    val layout = holder.extraRemarkView
                    // Old remark views are removed before new ones are added, so rebinding does
                    // not stack them; visibility is only ever set to VISIBLE here.
                    layout.removeAllViews()
                    // The serialized array equals "[]" only when it has no elements, in which case
                    // the cleared layout stays as it was.
                    if (s.toString() != "[]") {
                        layout.visibility = View.VISIBLE
                        UiHelper.addRouteRemarks(
                            s,
                            adapter.context,
                            layout,
                            ""
                        )
                    }
                }
            }
            // Kind 2 posts the body with the controller's own timeout; the reply goes to
            // MultiCallback kind 5, which gets both the controller and the click handler.
            2 -> {
                val controller = target as WebViewController
                ApiCaller.sendRequestWithTimeout(
                    controller.context,
                    Main.hkeServerUrl,
                    "getSbtConfig",
                    payload as JSONObject,
                    false,
                    controller.timeoutMs,
                    MultiCallback(5, controller, callback as WebViewClickHandler)
                )
            }
            // Kind 3 follows the same pattern with the handler's timeout, and the reply goes to
            // MultiCallback kind 6.
            3 -> {
                val handler = target as XbiWebViewHandler
                ApiCaller.sendRequestWithTimeout(
                    handler.activity,
                    Main.hkeServerUrl,
                    "getControlPointListConfig",
                    payload as JSONObject,
                    false,
                    handler.cpConfigTimeout,
                    MultiCallback(6, handler, callback as XbiWaitingTimeHandler)
                )
            }
            // Kind 4 builds a street search from the dialog's last route type; callback supplies
            // the accept-language value and payload a key passed on to the result handler.
            4 -> {
                val dialog = target as NewQuickSearchDialog
                val searchLang = callback as String
                val key = payload as String
                // Single quotes are removed; the rest of the keyword is URL-encoded into the
                // query string.
                val keyword = dialog.lastRouteType.replace("'", "")
                UiHelper.logDebug("quicksearch osm *$keyword* search")
                val targetUrl =
                    "https://nominatim.openstreetmap.org/search.php?street=" + URLEncoder.encode(keyword, "UTF-8") +
                            "&country=CN&city=HK&format=jsonv2&accept-language=" + searchLang
                val request = HttpRequest(targetUrl)
                // The request is stored on the dialog before it starts, so the dialog holds it
                // while the reply is pending.
                dialog.mainThreadCallback = request
                // The reply is parsed by CallbackResultHandler in mode 0, together with the key.
                request.get(CallbackResultHandler(dialog, key, 0))
            }
            // Kind 5 sends language, type and the dialog's keyword; the shared ret reference is
            // handed to KeywordSearchCallback so the reply can write into it.
            5 -> {
                val searchType = callback as String
                val dialog = target as SimpleSearchDialog
                val ret = payload as Ref.ObjectRef<String>
                val searchParams = JSONObject()
                searchParams.put("lang", Main.languageCode)
                searchParams.put("type", searchType)
                searchParams.put("keyword", dialog.keyword)
                UiHelper.logDebug("KEYWORD SEARCH PARAM = $searchParams")
                val url = Main.productionUrlB
                val cb = KeywordSearchCallback(dialog, ret)
                // Whatever sendRequest returns is kept on the dialog.
                dialog.locationHelper = ApiCaller.sendRequest(
                    dialog.activity,
                    url,
                    "keywordsearch",
                    searchParams,
                    cb
                )
            }
            // Kind 6 reloads car park markers, then loads markers from the server, and only then
            // invalidates the map so it is redrawn once both steps have run; target and payload
            // are both controllers and may be the same object.
            6 -> {
                val controller = target as MapOverlayController
                val map = payload as MapOverlayController
                val fromView = callback as String
                controller.reloadCarParkMarkers(map, fromView)
                controller.loadMarkersFromServer(map, true, fromView)
                controller.invalidateMap()
            }
            // Kind 7 posts the weather request; ResponseHandler kind 6 receives the layout to
            // fill.
            7 -> {
                ApiCaller.sendRequest(
                    target as MainActivity,
                    Main.hkeServerUrl, "getWeather",
                    payload as JSONObject,
                    ResponseHandler(6, callback as LinearLayout)
                )
            }
            // Kind 8 links a Task produced by a Callable to a TaskCompletionSource, so the source
            // settles when that Task does.
            8 -> {
                val manager = target as TaskCallable<*>
                val executor = payload as Executor
                val completion = callback as Callback<Any?>
                // An exception thrown by call() itself is set here; the task's own success,
                // failure and cancellation are passed on by listeners.
                try {
                    // If call() throws or returns something that is not a Task, the exception is
                    // caught below and set on the completion source.
                    val task = manager.call() as Task<Void>
                    // The listeners run on the given executor, not on the task's thread.
                    task.addOnSuccessListener(executor, TaskSuccessListener(2, completion))
                    // The listeners use trySetException, so a second outcome after the source has
                    // settled is ignored rather than thrown.
                    task.addOnFailureListener(executor) { e -> completion.trySetException(e) }
                    task.addOnCanceledListener(executor) {
                        // Cancellation is reported as a CancellationException failure, so the
                        // completion source is never itself marked cancelled.
                        completion.trySetException(java.util.concurrent.CancellationException("Task was cancelled"))
                    }
                } catch (ex: Exception) {
                    completion.setException(ex)
                }
            }
            // Kind 9 handles the intent on the running thread and then settles the completion
            // source.
            9 -> {
                val intent = payload as Intent
                val completion = callback as Callback<Any?>
                val service = target as EnhancedIntentService
                try {
                    // Because of the finally block the source gets a null result even when
                    // handleIntent throws; that exception still leaves run() afterwards.
                    service.handleIntent(intent)
                } finally {
                    completion.setResult(null)
                }
            }
            // Kind 10 waits for the worker's future, removes the finished wrapper from the
            // scheduler and tells its listeners.
            10 -> {
                val manager = target as TaskScheduler
                val future = payload as ListenableFuture<Boolean>
                val job = callback as PendingJob
                var reschedule: Boolean
                try {
                    // get() blocks this thread until the worker finishes; an interrupt or a failed
                    // future is treated as a request to reschedule.
                    reschedule = future.get()
                } catch (unused: InterruptedException) {
                    reschedule = true
                } catch (unused: ExecutionException) {
                    reschedule = true
                }
                // Removal and listener calls happen under the scheduler lock, so listeners run
                // while it is held.
                // the scheduler's lock, job table steps, tag and listeners are private to the library: by reflection
                fun member(name: String) = TaskScheduler::class.java.getDeclaredField(name).apply { isAccessible = true }
                // The helper looks the field up and makes it accessible on every call; the block
                // synchronizes on the object in the scheduler's lock field.
                synchronized(member("mLock").get(manager)!!) {
                    val jobInfo = job.workSpec.generationalId()
                    val name = jobInfo.workSpecId
                    // The entry is removed only when the table still maps this id to this exact
                    // wrapper (identity check), so a different wrapper registered under the same
                    // id is left in place.
                    if (TaskScheduler::class.java.getDeclaredMethod("getWorkerWrapperUnsafe", String::class.java).apply { isAccessible = true }.invoke(manager, name) === job) {
                        TaskScheduler::class.java.getDeclaredMethod("cleanUpWorkerUnsafe", String::class.java).apply { isAccessible = true }.invoke(manager, name)
                    }
                    // TAG is a static field, so it is read with a null receiver.
                    WorkLogger.get().debug(
                        member("TAG").get(null) as String,
                        """${TaskScheduler::class.java.simpleName} $name executed; """ + "reschedule = $reschedule"
                    )
                    // Every outer listener is told the generational id and the reschedule flag,
                    // whether or not the entry was removed above.
                    for (listener in member("mOuterListeners").get(manager) as List<androidx.work.impl.ExecutionListener>) {
                        listener.onExecuted(jobInfo, reschedule)
                    }
                }
            }
            // Kind 11 requests the route line; MultiCallback gets the view and the lambda to run
            // with the reply.
            11 -> {
                val view = target as RouteDetailView
                ApiCaller.sendRequest(
                    view.activity,
                    Main.hkeServerUrl,
                    "getRouteLine",
                    payload as JSONObject,
                    MultiCallback(view, callback as () -> Unit)
                )
            }
            // Kind 12 requests extra stop remarks; RouteDetailsParser writes its result into the
            // shared reference held in callback.
            12 -> {
                val view = target as RouteDetailView
                ApiCaller.sendRequest(
                    view.activity,
                    Main.hkeServerUrl,
                    "getPtStopExtraRemark",
                    payload as JSONObject,
                    RouteDetailsParser(callback as Ref.ObjectRef<JSONArray?>, view)
                )
            }
            // Kind 13 sends to the staging URL and hands the lambda to ApiCallbackHandler kind 1.
            13 -> {
                ApiCaller.sendRequest(
                    target as MainActivity,
                    Main.stagingUrlD,
                    "getRlcSc",
                    payload as JSONObject,
                    ApiCallbackHandler(1, callback as () -> Unit)
                )
            }
            // Kind 14 appends the path straight onto the base string, so the base must end in a
            // slash: "x/" gives "x/et/getLocLogUniqueId.php?syscode=" followed by a fresh token.
            14 -> {
                val baseUrl = callback as String
                val context = target as Context
                val location = payload as Location
                val url = baseUrl + "et/getLocLogUniqueId.php?syscode=" + UiHelper.createRequestToken()
                // The reply goes to DispatchLambda kind 1 along with the context and the location.
                HttpRequest(url).get(DispatchLambda(1, context, location))
            }
            // Kind 15 gathers ETA log rows up to the last timestamp into one string and uploads
            // it, or clears the uploading flag if there is nothing to send.
            15 -> {
                val lastTimeStamp = target as Ref.ObjectRef<String?>
                val rs = payload as Ref.ObjectRef<Any>
                val context = callback as MainActivity
                val logs = Ref.ObjectRef<String>()
                logs.element = ""
                // An empty timestamp skips the query, so the log string stays empty and the else
                // branch below resets the flag.
                if (lastTimeStamp.element != "") {
                    val sql = "SELECT * FROM ETA_LOG WHERE TIMESTAMP <= '" + lastTimeStamp.element + "'"
                    val psSelect = UiHelper.executeSql(sql, null)
                    // The rows are stored in the shared reference so the upload callback receives
                    // the same rows that were sent.
                    rs.element = psSelect
                    for (map in psSelect as ArrayList<HashMap<String, Any?>?>) {
                        if (map != null) {
                            // Records are joined with "|--|" and fields with "|-|"; two rows give
                            // "a|-|Y|-|…|--|b|-|N|-|…", and a missing field becomes the text
                            // "null" through concatenation.
                            if (logs.element != "") {
                                logs.element = logs.element + "|--|"
                            }
                            logs.element = logs.element + map["INPUT"] + "|-|" + map["HAS_OUTPUT"] +
                                    "|-|" + map["TIMESTAMP"] + "|-|" + map["HKEM_CALL_ID"] +
                                    "|-|" + map["LAT"] + "|-|" + map["LNG"] +
                                    "|-|" + map["SESSION_ID"] + "|-|" + map["ATTEMPT"]
                        }
                    }
                }
                UiHelper.logDebug("API logStr = " + logs.element)
                UiHelper.logThreadState("postEtaApiLog 4")
                // Only a non-empty log is sent; the callback then gets the log, the rows, the
                // timestamp reference and the activity.
                if (logs.element != "") {
                    val params = JSONObject()
                    params.put(
                        "hkem_user",
                        UiHelper.getSharedPreferencesStr2(context, "ETA_USER_ID", "")
                    )
                    params.put("log", logs.element)
                    ApiCaller.sendAsync(
                        context, Main.hkeServerUrl, "postEtaApiLog", params,
                        true, EtaLogUploadCallback(logs, rs, lastTimeStamp, context)
                    )
                } else {
                    // With nothing to upload the "isUploadingEtaLog" flag is set to "N" here,
                    // because no callback will run to do it.
                    UiHelper.setSharedPreferencesString(context, "isUploadingEtaLog", "N")
                }
            }
            // Kind 16 creates the news view the first time only, then reuses it for every later
            // call on the same activity.
            16 -> {
                val entity = target as MainActivity
                val cbName = callback as String
                if (!entity.isOblaLioViewInitialized()) {
                    entity.oblaLioView = OblaLioView(entity)
                }
                val id = payload as String
                entity.oblaLioView.loadNews(cbName, id, "roadworks")
                MainActivity.showSubView(entity, entity.oblaLioView.getContentView())
                // The record is saved after the view is shown, under the same id and the
                // "roadworks" category.
                TrafficOpenedRecords.saveOpenedRecord(id, "roadworks")
            }
            // Kind 17 opens car park details from the first list element only; an empty list
            // throws IndexOutOfBoundsException.
            17 -> {
                val activity = target as MainActivity
                val carparkAllVehs = payload as ArrayList<*>
                val fromView = callback as String
                if (!activity.isCarparkDetailsViewInitialized()) {
                    activity.carparkDetailsView = CarparkDetailsView(activity)
                }
                val carPark = carparkAllVehs[0] as CarPark
                CarparkDetailsView.loadCarPark(
                    activity.carparkDetailsView,
                    carPark.parkId,
                    carPark.eparkID,
                    carPark.name,
                    carPark.address,
                    carPark.latitude,
                    carPark.longitude,
                    fromView,
                    carPark.type
                )
                MainActivity.showSubView(activity, activity.carparkDetailsView.getCarparkView())
            }
            // Kind 18 takes the server URL from callback rather than from a fixed field; the reply
            // goes to ActivityCallback mode 5.
            18 -> {
                val activity = target as MainActivity
                ApiCaller.sendRequest(
                    activity,
                    callback as String,
                    "getPromotion",
                    payload as JSONObject,
                    ActivityCallback(activity, 5)
                )
            }
            // Kind 19 measures the page at its exact current width with unspecified height to get
            // its natural height.
            19 -> {
                (target as View).measure(
                    View.MeasureSpec.makeMeasureSpec(target.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )

                // Use the highest recorded height
                if (target.measuredHeight > (payload as HomeSearchView).viewPagerHeight) {
                    // The stored height only grows: pages measuring 300, 500 and then 400 leave it
                    // at 300, 500 and 500, so the pager never shrinks.
                    payload.viewPagerHeight = target.measuredHeight
                }
                val params = (callback as ViewPager2).layoutParams
                params.height = payload.viewPagerHeight
                // The params are assigned back so the new height takes effect, and the pager is
                // then invalidated.
                callback.layoutParams = params
                callback.invalidate()
            }
            // Kind 20 requests multi-route details; DispatchLambda kind 8 receives the layout and
            // the presenter.
            20 -> {
                val presenter = target as RouteSearchP2PDetailPresenter
                ApiCaller.sendRequest(
                    presenter.activity,
                    Main.hkeServerUrl,
                    "getDetailMulti6",
                    payload as JSONObject,
                    DispatchLambda(8, callback as LinearLayout, presenter)
                )
            }
            // Kind 21 refreshes the markers only when at least one of the two arrays has entries,
            // tagged as the cycling view.
            21 -> {
                val typeArray = target as JSONArray
                val nmType = payload as JSONArray
                val view = callback as RouteSearchView
                if (typeArray.length() > 0 || nmType.length() > 0) {
                    OnStreetMarkerManager.refreshMarkers(
                        view.activity,
                        MainActivity.mapView,
                        MainActivity.targetMapMode,
                        MainActivity.targetLocation,
                        typeArray,
                        nmType,
                        "cyclingView",
                        ItemListHandler(view) as (Any?) -> Unit
                    )
                }
            }
            // Kind 22 reads the arrays through references when it runs, so contents set after
            // construction are the ones used; the tag is the on-street parking view.
            22 -> {
                val typeRef = target as Ref.ObjectRef<JSONArray>
                val nmTypeRef = payload as Ref.ObjectRef<JSONArray>
                val view = callback as RouteSearchView
                if ((typeRef.element as JSONArray).length() > 0 || (nmTypeRef.element as JSONArray).length() > 0) {
                    OnStreetMarkerManager.refreshMarkers(
                        view.activity,
                        MainActivity.mapView,
                        MainActivity.targetMapMode,
                        MainActivity.targetLocation,
                        typeRef.element as JSONArray,
                        nmTypeRef.element as JSONArray,
                        "onStreetParkingView",
                        ItemListHandler(view) as (Any?) -> Unit
                    )
                }
            }
            // Kind 23 does a blocking read on the running thread of a list shaped like
            // "en||A|*|zh||B"; with language "zh" the reference becomes "B", and with no match the
            // original URL is loaded.
            23 -> {
                val urlElem = target as Ref.ObjectRef<String>
                val view = payload as SettingContentView
                val langCodeElem = callback as Ref.ObjectRef<String>
                try {
                    // readText reads the whole body as UTF-8.
                    val result = URL(urlElem.element).readText()
                    UiHelper.logDebug("URL >>>> " + urlElem.element + " ||Result " + result)
                    val allUrl = result.split("|*|").toTypedArray()
                    for (i in allUrl.indices) {
                        val lang = allUrl[i].split("||").toTypedArray()
                        // A matching segment without "||" throws IndexOutOfBoundsException, which
                        // the catch below swallows, so nothing is loaded.
                        if (lang[0] == langCodeElem.element) {
                            urlElem.element = lang[1]
                            break
                        }
                    }

                    UiHelper.loadUrlInWebView(view.binding.webView, urlElem.element)
                } catch (e: Exception) {
                    // the web view is left unchanged when loading fails
                }
            }
            else -> {
                // the loader class and its context are private to the library: by reflection
                val taskClass = Class.forName("androidx.emoji2.text.EmojiCompatInitializer\$BackgroundDefaultLoader")
                // The cast checks that target is the loader class; a null target fails at the
                // not-null assertion.
                val task = taskClass.cast(target)!!
                val loadCallback = payload as FontLoadCallback
                val executor = callback as ThreadPoolExecutor
                try {
                    // create returns null when no font provider is found; the null is turned into
                    // an exception so the catch reports it through onFailed.
                    val fontRequest = DefaultEmojiCompatConfig.create(taskClass.getDeclaredField("mContext").apply { isAccessible = true }.get(task) as Context) ?: throw RuntimeException(
                        "EmojiCompat font provider not available on this device."
                    )
                    // The executor is set under the loader's lock before load starts, so the load
                    // sees it (the config's public setter does exactly that on its font loader).
                    fontRequest.setLoadingExecutor(executor)
                    // package-private to the library: by reflection
                    (androidx.emoji2.text.EmojiCompat.Config::class.java.getDeclaredField("mMetadataLoader").apply { isAccessible = true }.get(fontRequest) as EmojiLoader).load(EmojiLoadCallback(loadCallback, executor))
                } catch (throwable: Throwable) {
                    // On any failure the callback is told and the executor is shut down here.
                    loadCallback.onFailed(throwable)
                    executor.shutdown()
                }
            }
        }
    }
}
