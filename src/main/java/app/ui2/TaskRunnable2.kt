// Kinds 13 to 21 run library-internal code: the YouTube player bridge's callbacks, firebase components' and concurrency package-private classes (OptionalProvider, LazySet, CustomThreadFactory) and, in kind 21, DelegatingScheduledFuture.Completer; kinds 2, 3, 6 and 8 appcompat's serial executor, the work constraint worker, material's date format watcher and the activity's companion.
// Those members are private or package-private to the libraries: reached by reflection (see member()).
// Kind 28's WebViewYouTubePlayer is a Kotlin internal class of the video player library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui2

import android.app.Dialog
import android.app.job.JobParameters
import android.content.Context
import android.graphics.Typeface
import android.os.StrictMode
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.work.impl.workers.ConstraintTrackingWorker

import com.zallador.talsec.security.G1
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.huawei.hms.location.HWLocation
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.WebViewYouTubePlayer

import app.ui3.NewQuickSearchDialog
import app.ui3.BottomActionDialog2
import app.ui3.PoiLookupHandler
import app.ui3.DialogController
import app.ui3.CrashKeysLambda
import app.analytics.AnalyticsTracker
import app.ui3.RouteSearchDialogUpdater
import app.ui3.SearchResultCallback

import app.nearby.NearbyRouteAdapter
import app.nearby.NearbyRouteViewHolder
import app.transport.NearbyRouteController
import app.transport.RouteListCallback
import app.transport.model.TaxiStop
import app.listener.XbiWebViewHandler
import app.bootstrap.HashConfig
import app.bootstrap.ServiceProvider
import app.startup.DeviceFingerprint
import app.util3.ResultHolder
import app.eta.EtaRequest
import app.model2.StopEta
import app.quicksearch.QuickSearchDialogs
import app.net.ApiCaller
import advertising.AdvertisingView
import androidx.activity.OnBackPressedDispatcher as BackDispatcher
import back.BackInvokerObserver
import util.ViewFinder
import com.google.common.util.concurrent.ListenableFuture
import androidx.work.ListenableWorker
import androidx.core.content.res.ResourcesCompat.FontCallback as FontLoadCallback
import fragment.strict.FragmentViolation
import com.google.firebase.inject.Deferred.DeferredHandler
import com.google.firebase.inject.Provider as ValueProvider
import app.ui.SpecialEffectsUtils
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality as PlaybackQualityLevel
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackRate as PlaybackSpeed
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerError as PlayerErrorType
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge as PlayerEventDispatcher
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState as PlayerStateType
import app.util2.UiHelper
import constraints.ConstraintTags
import com.google.android.material.textfield.TextInputLayout

import java.util.Date
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService

import kotlin.jvm.internal.Ref

import org.json.JSONObject

class TaskRunnable2(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val payload: Any?) : Runnable {

    constructor(kind: Int, payload: String?, target: Any?) : this(kind, target, payload)

    // Private or package-private to the library: by reflection.
    private fun member(cls: String, name: String): java.lang.reflect.Field =
        Class.forName(cls).getDeclaredField(name).apply { isAccessible = true }

    private fun showRouteSearchProgressDialog() {
        val holder = target as DialogController
        val message = payload as String

        if (MainActivity.isActivityActive) {
            val requestId = UUID.randomUUID().toString()

            UiHelper.logDebug("[rsld] showRouteSearchProgressDialog | (" + holder.statusText + " / " + requestId + ")")

            val activity = holder.activity
            AnalyticsTracker.setCustomKeys(AnalyticsTracker.getInstance(), CrashKeysLambda(1, holder, message, false))
            val timeoutTime = Main.routeSearchTimeout

            if (!holder.showing && MainActivity.isActivityActive) {
                val context = holder.context
                val density = context.resources.displayMetrics.density
                holder.statusText = requestId
                UiHelper.logDebug("[rsld] showProgressDialogGo timeoutTime: " + timeoutTime + " | (" + requestId + " / " + requestId + ")")

                holder.dialog = Dialog(context)
                holder.dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view = inflater.inflate(R.layout.route_search_progress_dialog_layout, null, false)
                val layout = view as LinearLayout

                // The inflated layout must contain every required view; report the first one missing
                val missingId = when {
                    ViewFinder.findChildView<TextView>(view, R.id.routeSearchProgressDialogLayoutBtn1) == null -> R.id.routeSearchProgressDialogLayoutBtn1
                    ViewFinder.findChildView<TextView>(view, R.id.routeSearchProgressDialogLayoutBtn2) == null -> R.id.routeSearchProgressDialogLayoutBtn2
                    ViewFinder.findChildView<LinearLayout>(view, R.id.routeSearchProgressDialogLayoutContentView) == null -> R.id.routeSearchProgressDialogLayoutContentView
                    ViewFinder.findChildView<ImageView>(view, R.id.routeSearchProgressDialogLayoutIv) == null -> R.id.routeSearchProgressDialogLayoutIv
                    ViewFinder.findChildView<LinearLayout>(view, R.id.routeSearchProgressDialogLayoutLoadingContentView) == null -> R.id.routeSearchProgressDialogLayoutLoadingContentView
                    ViewFinder.findChildView<TextView>(view, R.id.routeSearchProgressDialogLayoutLoadingTv) == null -> R.id.routeSearchProgressDialogLayoutLoadingTv
                    ViewFinder.findChildView<ProgressBar>(view, R.id.routeSearchProgressDialogLayoutPb) == null -> R.id.routeSearchProgressDialogLayoutPb
                    ViewFinder.findChildView<LinearLayout>(view, R.id.routeSearchProgressDialogLayoutResultContainer) == null -> R.id.routeSearchProgressDialogLayoutResultContainer
                    ViewFinder.findChildView<TextView>(view, R.id.routeSearchProgressDialogLayoutResultTv) == null -> R.id.routeSearchProgressDialogLayoutResultTv
                    else -> 0
                }
                if (missingId != 0) {
                    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
                }

                holder.dialog!!.setContentView(layout)
                holder.dialog!!.findViewById<View>(R.id.routeSearchProgressDialogLayout)!! as LinearLayout
                holder.container =
                    holder.dialog!!.findViewById<View>(R.id.routeSearchProgressDialogLayoutLoadingContentView)!! as LinearLayout
                holder.dialog!!.findViewById<View>(R.id.routeSearchProgressDialogLayoutContentView)!! as LinearLayout
                holder.progressBar =
                    holder.dialog!!.findViewById<View>(R.id.routeSearchProgressDialogLayoutPb)!! as ProgressBar
                holder.icon =
                    holder.dialog!!.findViewById<View>(R.id.routeSearchProgressDialogLayoutIv)!! as ImageView
                holder.titleView =
                    holder.dialog!!.findViewById<View>(R.id.routeSearchProgressDialogLayoutLoadingTv)!! as TextView
                holder.messageLayout =
                    holder.dialog!!.findViewById<View>(R.id.routeSearchProgressDialogLayoutResultContainer)!! as LinearLayout
                holder.messageView =
                    holder.dialog!!.findViewById<View>(R.id.routeSearchProgressDialogLayoutResultTv)!! as TextView
                holder.buttonView =
                    holder.dialog!!.findViewById<View>(R.id.routeSearchProgressDialogLayoutBtn1)!! as TextView
                holder.subtitleView =
                    holder.dialog!!.findViewById<View>(R.id.routeSearchProgressDialogLayoutBtn2)!! as TextView
                holder.dialog!!.setCancelable(false)
                holder.dialog!!.setCanceledOnTouchOutside(false)
                val window = holder.dialog!!.window!!
                window.setBackgroundDrawableResource(android.R.color.transparent)

                val searchParams = activity.routeSearchView.resultListController

                holder.progressBar!!.visibility = View.VISIBLE
                holder.icon!!.visibility = View.GONE
                holder.titleView!!.visibility = View.VISIBLE
                holder.messageLayout!!.visibility = View.GONE
                holder.titleView!!.text = context.getString(R.string.general_loading)

                if (activity.isFinishing) {
                    return
                }

                if (!activity.isFinishing) {
                    holder.dialog!!.show()
                }
                holder.showing = true

                MainActivity.runDelayed(15000L, RouteSearchDialogUpdater(requestId, holder, density, searchParams))
                MainActivity.runDelayed(timeoutTime, RouteSearchDialogUpdater(holder, requestId, searchParams, density))

                UiHelper.setFontSize(holder.titleView!!, R.dimen.font_size_little_large, 6, holder.context, null, null, 112)
                UiHelper.setFontSize(holder.messageView!!, R.dimen.font_size_little_large, 6, holder.context, null, null, 112)
                UiHelper.setFontSize(holder.buttonView!!, R.dimen.font_size_little_large, 18, holder.context, null, null, 112)
                UiHelper.setFontSize(holder.subtitleView!!, R.dimen.font_size_little_large, 6, holder.context, null, null, 112)

                holder.messageView!!.setTypeface(null, Typeface.BOLD)
                UiHelper.applyTextStyle(holder.buttonView!!, 0, 0, 0, holder.context, null, 96)
                UiHelper.applyTextStyle(holder.subtitleView!!, 3, 6, 1, holder.context, null, 96)
            }
        }
    }

    override fun run() {
        when (kind) {
            0 -> {
                val listener = target as P2pSearchResultViewHolder
                listener.mtrRemarksView.visibility = if (payload as String != "") { View.VISIBLE } else { View.GONE }
            }
            1 -> {
                val viewHolder = target as NearbyRouteViewHolder
                val eta = payload as String?
                if (eta != "" && eta != "null" && eta != null) {
                   viewHolder.etaContainer.setVisibility(View.VISIBLE)
                   viewHolder.etaContainer.setText(eta)
                } else {
                   viewHolder.etaContainer.setVisibility(View.GONE)
                   viewHolder.etaContainer.setText("")
                }
            }
            2 -> {
                val task = payload as Runnable
                val executor = target
                try {
                    task.run()
                } finally {
                    Class.forName("androidx.appcompat.app.AppCompatDelegate\$SerialExecutor").getDeclaredMethod("scheduleNext").apply { isAccessible = true }.invoke(executor)
                }
            }
            3 -> {
                val worker = target as ConstraintTrackingWorker
                val innerFuture = payload as ListenableFuture<ListenableWorker.Result>
                val workerField = { name: String -> ConstraintTrackingWorker::class.java.getDeclaredField(name).apply { isAccessible = true }.get(worker) }
                val future = workerField("h") as androidx.work.impl.utils.futures.SettableFuture<ListenableWorker.Result>
                synchronized(workerField("f")!!) {
                    if (workerField("g") as Boolean) {
                        ConstraintTags.TAG
                        future.set(ListenableWorker.Result.retry())
                    } else {
                        future.setFuture(innerFuture)
                    }
                }
            }
            4 -> {
                val name = payload as String
                val security = target as G1
                security.a.remove(name)
            }
            5 -> {
                val context = target as Main
                val fingerprint = payload as DeviceFingerprint
                try {
                    HashConfig.defaultSeed
                    val resultHolder = ResultHolder(ServiceProvider(context, 7))
                    fingerprint.startFingerprinting(resultHolder)
                    fingerprint.computeFingerprint(resultHolder)
                } catch (ignored: Exception) {
                    // Release every waiting thread when fingerprinting fails
                    val count = (fingerprint.readyLatch as CountDownLatch).count
                    for (i in 0L..count) {
                        (fingerprint.readyLatch as CountDownLatch).countDown()
                    }
                } finally {
                    (fingerprint.executor as ExecutorService).shutdown()
                }
            }
            6 -> {
                val watcherClass = "com.google.android.material.datepicker.DateFormatTextWatcher"
                val watcher = target
                val formatString = payload as String

                val inputText = member(watcherClass, "textInputLayout").get(watcher) as TextInputLayout
                val context = inputText.context

                inputText.error = app.text.SharedHelpers.concatNullable5(
                    context.getString(R.string.mtrl_picker_invalid_format), "\n",
                    String.format(
                        context.getString(R.string.mtrl_picker_invalid_format_use), formatString.replace(' ', '\u00a0')
                    ), "\n",
                    String.format(
                        context.getString(R.string.mtrl_picker_invalid_format_example),
                        (member(watcherClass, "dateFormat").get(watcher) as java.text.DateFormat).format(Date((Class.forName("com.google.android.material.datepicker.UtcDates").getDeclaredMethod("getTodayCalendar").apply { isAccessible = true }.invoke(null) as java.util.Calendar).getTimeInMillis())).replace(
                            ' ',
                            '\u00a0'
                        )
                    )
                )
                Class.forName(watcherClass).getDeclaredMethod("onInvalidDate").apply { isAccessible = true }.invoke(watcher)
            }
            7 -> {
                val locationCallback = target as com.huawei.hms.locationSdk.c0_2
                val hwLocation = payload as HWLocation
                com.huawei.hms.locationSdk.c0_2.a(locationCallback, hwLocation)
            }
            8 -> {
                val componentActivity = target as ComponentActivity
                val dispatcher = payload as BackDispatcher
                member("androidx.activity.ComponentActivity", "Companion").get(null)
                val observer = BackInvokerObserver(dispatcher, componentActivity)
                componentActivity.lifecycle.addObserver(observer)
            }
            9 -> {
                val webView = target as XbiWebViewHandler
                val cpName = payload as String
                webView.webView.updateTitle(cpName)
            }
            10 -> {
                val violation = target as FragmentViolation
                val tag = payload as String
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in ".plus(tag), violation)
                throw violation
            }
            11 -> {
                val ad3 = target as AdvertisingView
                val promotionData = payload as ArrayList<*>
                ad3.addPageIndicators(0, promotionData.size)
                ad3.setPageNumber(0, promotionData.size)
            }
            12 -> {
                val lrt = target as NearbyRouteController
                val stops = payload as ArrayList<TaxiStop>
                lrt.mainLayout.headerText.text = if (stops.size == 0) {
                    lrt.activity.getString(R.string.general_search_no_result)
                } else {
                    if (UiHelper.isNetworkAvailable()) {
                        lrt.activity.getString(R.string.general_loading)
                    } else {
                        lrt.activity.getString(R.string.remark_display_no_connection)
                    }
                }

                lrt.nearbyRouteAdapter = NearbyRouteAdapter(lrt.activity, stops, "transportView", RouteListCallback(lrt, 0))
                lrt.nearbyRouteAdapter.resetEtaCache()
                lrt.nearbyRouteAdapter.refreshEtas()

                lrt.mainLayout.itemList.setAdapter(lrt.nearbyRouteAdapter)
                lrt.mainLayout.itemList.setLayoutManager(LinearLayoutManager(lrt.activity))
                lrt.nearbyRouteAdapter.notifyDataSetChanged()
                if (stops.size == 0) {
                    lrt.mainLayout.headerText.visibility = View.VISIBLE
                } else {
                    lrt.mainLayout.headerText.visibility = View.GONE
                    if (Main.etaRequestEnabled) {
                        for (i in 0 until lrt.nearbyRouteAdapter.routes.size) {
                            var key = ""
                            key = key + (lrt.nearbyRouteAdapter.routes.get(i) as TaxiStop).minutesA
                            key = key + (lrt.nearbyRouteAdapter.routes.get(i) as TaxiStop).minutesB
                            key = key + (lrt.nearbyRouteAdapter.routes.get(i) as TaxiStop).minutesC
                            key = key + (lrt.nearbyRouteAdapter.routes.get(i) as TaxiStop).minutesD

                            lrt.cache.put(key, EtaRequest(lrt.activity, "NearbyTransportView"))

                            UiHelper.logDebug("EtaRequest [ntv] key: " + key)
                        }
                    }
                }
            }
            13 -> {
                val dispatcher = member("com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge", "youTubePlayerOwner").get(target as PlayerEventDispatcher) as PlayerEventDispatcher.YouTubePlayerBridgeCallbacks
                val playbackQuality = payload as PlaybackQualityLevel
                for (listener in dispatcher.listeners) {
                    listener.onPlaybackQualityChange(dispatcher.getInstance(), playbackQuality)
                }
            }
            14 -> {
                val dispatcher = member("com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge", "youTubePlayerOwner").get(target as PlayerEventDispatcher) as PlayerEventDispatcher.YouTubePlayerBridgeCallbacks
                val playbackRate = payload as PlaybackSpeed
                for (listener in dispatcher.listeners) {
                    listener.onPlaybackRateChange(dispatcher.getInstance(), playbackRate)
                }
            }
            15 -> {
                val dispatcher = member("com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge", "youTubePlayerOwner").get(target as PlayerEventDispatcher) as PlayerEventDispatcher.YouTubePlayerBridgeCallbacks
                val videoId = payload as String
                for (listener in dispatcher.listeners) {
                    listener.onVideoId(dispatcher.getInstance(), videoId)
                }
            }
            16 -> {
                val dispatcher = member("com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge", "youTubePlayerOwner").get(target as PlayerEventDispatcher) as PlayerEventDispatcher.YouTubePlayerBridgeCallbacks
                val playerError = payload as PlayerErrorType
                for (listener in dispatcher.listeners) {
                    listener.onError(dispatcher.getInstance(), playerError)
                }
            }
            17 -> {
                val dispatcher = member("com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge", "youTubePlayerOwner").get(target as PlayerEventDispatcher) as PlayerEventDispatcher.YouTubePlayerBridgeCallbacks
                val playerState = payload as PlayerStateType
                for (listener in dispatcher.listeners) {
                    listener.onStateChange(dispatcher.getInstance(), playerState)
                }
            }
            18 -> {
                val providerClass = "com.google.firebase.components.OptionalProvider"
                val deferred = target!!
                val provider = payload as ValueProvider<Any?>
                if (member(providerClass, "delegate").get(deferred) !== member(providerClass, "EMPTY_PROVIDER").get(null)) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                val handler: DeferredHandler<Any?>? = synchronized(deferred) {
                    val pending = member(providerClass, "handler").get(deferred) as DeferredHandler<Any?>?
                    member(providerClass, "handler").set(deferred, null)
                    member(providerClass, "delegate").set(deferred, provider)
                    pending
                }
                handler!!.handle(provider)
            }
            19 -> {
                val setClass = "com.google.firebase.components.LazySet"
                val set = target!!
                val provider = payload as ValueProvider<Any?>
                synchronized(set) {
                    val actualSet = member(setClass, "actualSet").get(set) as MutableSet<Any?>?
                    if (actualSet == null) {
                        (member(setClass, "providers").get(set) as MutableSet<ValueProvider<Any?>>).add(provider)
                    } else {
                        actualSet.add(provider.get())
                    }
                }
            }
            20 -> {
                val factoryClass = "com.google.firebase.concurrent.CustomThreadFactory"
                val factory = target
                val r = payload as Runnable
                android.os.Process.setThreadPriority(member(factoryClass, "priority").getInt(factory))
                val threadPolicy = member(factoryClass, "policy").get(factory) as StrictMode.ThreadPolicy?
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                r.run()
            }
            21 -> {
                val callable = target as Callable<*>
                val completerClass = Class.forName("com.google.firebase.concurrent.DelegatingScheduledFuture\$Completer")
                val completer = payload
                try {
                    // The completer's future stores a null result as its placeholder value.
                    completerClass.getMethod("set", Any::class.java).apply { isAccessible = true }.invoke(completer, callable.call())
                } catch (e: Exception) {
                    completerClass.getMethod("setException", Throwable::class.java).apply { isAccessible = true }.invoke(completer, e)
                }
            }
            22 -> {
                val callback = target as FontLoadCallback
                val typeFace = payload as Typeface
                callback.onFontRetrieved(typeFace)
            }
            23 -> {
                val jsonObject = payload as JSONObject
                val quickSearchDialogs = target as QuickSearchDialogs
                ApiCaller.sendRequest(
                    quickSearchDialogs.routeSeq as MainActivity, Main.hkeServerUrl, "", jsonObject,
                    SearchResultCallback(quickSearchDialogs, 0)
                )
            }
            24 -> {
                val tempSearchList = target as ArrayList<StopEta>
                val osmResult = payload as NewQuickSearchDialog
                for (i in 0 until tempSearchList.size) {
                    if (i != 0) {
                        var found = false
                        var i3 = 0
                        while (i3 < osmResult.osmResults.size) {
                            if (osmResult.osmResults.get(i3).label == tempSearchList.get(i).label) {
                                found = true
                            }
                            i3++
                        }
                        if (!found) {
                            osmResult.osmResults.add(tempSearchList.get(i))
                        }
                    } else {
                        osmResult.osmResults.add(tempSearchList.get(i))
                    }
                }
                if (osmResult.osmResults.isEmpty()) {
                    osmResult.quickSearchNewKeywordSearchView.setVisibility(View.GONE)
                    osmResult.quickSearchNewKeywordSearchTitleView.setVisibility(View.GONE)
                    osmResult.quickSearchNewKeywordSearchTitleViewCd.setVisibility(View.GONE)
                } else if (osmResult.osmResults.size <= 3) {
                    osmResult.quickSearchNewKeywordSearchView.setVisibility(View.VISIBLE)
                    osmResult.quickSearchNewKeywordSearchTitleView.setVisibility(View.VISIBLE)
                    osmResult.quickSearchNewKeywordSearchTitleViewCd.setVisibility(View.VISIBLE)
                    for (i2 in osmResult.osmResults.indices) {
                        osmResult.osmLocationCache.add(osmResult.osmResults[i2])
                    }
                    osmResult.quickSearchNewKeywordSearchShowMore.setVisibility(View.GONE)
                } else {
                    osmResult.quickSearchNewKeywordSearchView.setVisibility(View.VISIBLE)
                    osmResult.quickSearchNewKeywordSearchTitleView.setVisibility(View.VISIBLE)
                    osmResult.quickSearchNewKeywordSearchTitleViewCd.setVisibility(View.VISIBLE)
                    // Only the first three results are shown until "show more" is used
                    for (i22 in 0..2) {
                        osmResult.osmLocationCache.add(osmResult.osmResults[i22])
                    }
                    osmResult.quickSearchNewKeywordSearchShowMore.setVisibility(View.VISIBLE)
                }
                osmResult.quickSearchNewKeywordSearchStatusLabel.setVisibility(View.GONE)
                osmResult.quickSearchNewKeywordSearchRecycleView.setVisibility(View.VISIBLE)
                osmResult.newKeywordAdapter.notifyDataSetChanged()
            }
            25 -> {
                val quickSearchDialog = target as NewQuickSearchDialog
                val showMore = payload as Ref.BooleanRef
                quickSearchDialog.mtrLrtSearchResults.clear()
                // The rail stations of the same text, with the stops (the transport database is in place here).
                quickSearchDialog.searchMtrLrt(quickSearchDialog.lastRouteType)
                quickSearchDialog.quickSearchBusSearchStatusLabel.setVisibility(View.GONE)
                if (quickSearchDialog.busSearchResults.size == 0) {
                    quickSearchDialog.quickSearchBusSearchStatusLabel.setVisibility(View.VISIBLE)
                    quickSearchDialog.quickSearchBusSearchShowMore.setVisibility(View.GONE)
                    quickSearchDialog.quickSearchBusSearchView.setVisibility(View.GONE)
                    quickSearchDialog.quickSearchBusSearchTitleView.setVisibility(View.GONE)
                    quickSearchDialog.quickSearchBusSearchTitleViewCd.setVisibility(View.GONE)
                } else {
                    UiHelper.recordAction("QUICK_SEARCH_BUS&input=" + quickSearchDialog.lastRouteType)
                    SpecialEffectsUtils.logConcat("recordAction [bus] input: ", quickSearchDialog.lastRouteType)
                    val isShowMore = showMore.element
                    if (!isShowMore) {
                        quickSearchDialog.quickSearchBusSearchShowMore.setVisibility(View.GONE)
                    } else if (isShowMore) {
                        quickSearchDialog.quickSearchBusSearchShowMore.setVisibility(View.VISIBLE)
                    }
                }
                quickSearchDialog.busSearchAdapter.notifyDataSetChanged()
            }
            26 -> {
                showRouteSearchProgressDialog()
                return
            }
            27 -> {
                val searchState = target as BottomActionDialog2
                val jsonObject = payload as JSONObject
                ApiCaller.sendRequest(
                    searchState.activity,
                    Main.hkeServerUrl,
                    "", jsonObject,
                    PoiLookupHandler(searchState, 1)
                )
            }
            28 -> {
                val player = target as WebViewYouTubePlayer
                val rate = payload as PlaybackSpeed
                player.loadUrl("javascript:setPlaybackRate(" + when (rate.ordinal) {
                    0 -> 1.0f
                    1 -> 0.25f
                    2 -> 0.5f
                    3 -> 1.0f
                    4 -> 1.5f
                    5 -> 2.0f
                    else -> throw NoWhenBranchMatchedException()
                } + ")")
            }
            else -> {
                (target as JobInfoSchedulerService).jobFinished(payload as JobParameters, false)
            }
        }
    }
}
