/*
 * Implements many unrelated callback and factory interfaces in one class, and each method's
 * behavior depends on what the single target field holds. Each method casts target to the type it
 * needs, such as a Wi-Fi or cell scan manager, a cascading popup, a sheet dialog, a class loader,
 * a location manager or a future. The constructors fix kind and wrap or store their argument. The
 * MainActivity constructor instead inflates header views and stores their SlotHolder as target.
 * Among the methods shown, only onScanResults reads kind, using it to choose between Wi-Fi and
 * cell handling. Calling a method whose cast does not match the stored target throws, so each
 * instance must only be used through the interfaces that fit its target.
 */
package app.bridge2

import com.google.firebase.analytics.connector.AnalyticsConnector as EventConnectorImpl

import android.app.Activity
import android.content.Context
import android.content.res.AssetManager
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.MenuItemHoverListener
import androidx.appcompat.widget.SlotHolder
import androidx.media.SubmenuHoverRunnable
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.recyclerview.widget.RecyclerView

import binding.SearchFieldBinding

import org.chromium.support_lib_boundary.util.BoundaryInterfaceReflectionUtil as BoundaryCasts

import cache.LocationCache

import cell.CellScanCallback
import cell.CellScanManager

import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.AssetFetcher
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.huawei.hms.location.LocationRequest

import okhttp3.internal.concurrent.TaskRunner as TaskScheduler

import okhttp3.internal.connection.RealConnectionPool as ConnectionPoolImpl

import crash.CrashController
import crash.CrashUtils
import crash.UncaughtExceptionTask

import crashanalytics.EventLogger

import dispatch.JobDispatcher
import dispatch.RequestOwner

import engine.LoadJob
import engine.LoadJobListener

import event.UpdateEvent

import executor.LoadExecutor

import androidx.concurrent.futures.ResolvableFuture

import holder.JobHolder

import inject.ContextHolder

import androidx.core.view.OnApplyWindowInsetsListener as InsetsListener
import androidx.core.view.WindowInsetsCompat as InsetsSnapshot

import java.io.Serializable
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

import job.JobCallback
import job.PendingJob

import kotlin.reflect.KClass

import layout.ConsumerHandler
import layout.ListenerSubscription

import layoutinfo.LayoutConsumer

import listener.ValueListener

import loader.AssetFetcherSource
import loader.AssetLoader
import com.bumptech.glide.load.model.MultiModelLoaderFactory as CrossHarbourTollLinkSpan
import loader.ResourceLoader

import location.NativeLocationListener

import logging.Logger2

import app.map.overlays.MapLayerController

import mapview.MapModeView

import menu.CascadingPopup
import android.view.MenuItem as MenuEntry
import androidx.appcompat.view.menu.MenuBuilder as MenuModel
import menu.PopupLevel

import org.chromium.support_lib_boundary.DropDataContentProviderBoundaryInterface
import org.chromium.support_lib_boundary.StaticsBoundaryInterface
import org.chromium.support_lib_boundary.WebViewProviderFactoryBoundaryInterface
import org.chromium.support_lib_boundary.WebkitToCompatConverterBoundaryInterface

import app.carpark3.OnStreetParkingView as StreetParkingView

import pool.InstanceFactory

import pools.InstancePool

import app.data.ResultHandler

import provider.ValueProvider

import com.google.firebase.crashlytics.internal.settings.SettingsProvider

import sheet.EdgeToEdgeCallback
import sheet.SheetDialog

import store.ContextStore

import task.RequestState
import task.TaskHandle

import util.MapUtils

import app.ui4.HeaderScrollCallback
import viewmode.ViewModeStore

import util.ViewFinder as ViewLookup

import wifi.WifiScanManager
import wifi.WifiScanUtils

import wifiscan.WifiScanCallback

class DispatchAdapter : DialogClickListener3, HeaderScrollCallback, InstanceFactory, InsetsListener, EventLogger, ValueProvider, MenuItemHoverListener, InstallResultCallback, WebViewProviderFactory, AssetFetcherSource, ValueListener, WifiScanCallback, ResultHandler, CellScanCallback, JobCallback {
    /**
     * Set once by a constructor. onScanResults treats 24 as Wi-Fi results and every other value as
     * cell results.
     */
    @JvmField
    val kind: Int

    /**
     * The object every interface method works on. It is mutable: inflateSearchField replaces it
     * with a SlotHolder while the MainActivity constructor runs.
     */
    @JvmField
    var target: Any? = null

    /**
     * Leaves target null, so every method that casts target to a non-null type throws until target
     * is assigned.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * The constructor all the others delegate to; it stores both values as given.
     */
    constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }

    /**
     * Stores the application object itself as target, with kind 6.
     */
    constructor(applicationContext: Main) : this(6, applicationContext)

    /**
     * Delegates with a null target, then inflateSearchField assigns the header SlotHolder, so
     * target is set only once this body finishes.
     */
    constructor(context: MainActivity) : this(29, null) {
        inflateSearchField(context)
    }

    /**
     * Wraps the context in a new ContextStore rather than storing the context directly.
     */
    constructor(context: Context) : this(14, ContextStore(context))

    /**
     * The loader held here is what loadConsumerClass and the proxy in registerWindowLayoutListener
     * use.
     */
    constructor(loader: ClassLoader) : this(4, loader)

    /**
     * Builds an OkHttp RealConnectionPool on the shared TaskRunner from the idle-connection limit
     * and keep-alive time. For example, 5, 5L, MINUTES keeps up to five idle connections for five
     * minutes each; the pool is stored with kind 28.
     */
    constructor(maxIdleConnections: Int, keepAliveDuration: Long, timeUnit: TimeUnit) : this(28, ConnectionPoolImpl(TaskScheduler.INSTANCE, maxIdleConnections, keepAliveDuration, timeUnit))

    /**
     * Wi-Fi 扫描失败
     */
    override fun onWifiScanFailed() {
        // Acts only while a message with what -1 is still queued on the manager's handler. That
        // message is removed and resent with no delay, so the handler processes it now rather than
        // at its original time. If none is queued, the failure is only logged.
        Logger2.d("WifiAndCell", "wifi scan fail, code is 10000")
        val manager = this.target as WifiScanManager
        if (manager.handler.hasMessages(-1)) {
            manager.handler.removeMessages(-1)
            manager.handler.sendEmptyMessage(-1)
        }
    }

    /**
     * 处理安装结果
     *
     * @param resultCode   结果码.
     * @param serializable 结果码为 6、7、8 时记录的异常.
     */
    override fun onInstallResult(resultCode: Int, serializable: Serializable?) {
        val resultMessage: String
        // Maps codes 1 to 8, 10 and 11 to their names. Code 9 and any value outside 1 to 11 give
        // an empty message, which is still logged and forwarded.
        resultMessage = when (resultCode) {
            1 -> { "RESULT_INSTALL_SUCCESS" }
            2 -> { "RESULT_ALREADY_INSTALLED" }
            3 -> { "RESULT_UNSUPPORTED_ART_VERSION" }
            4 -> { "RESULT_NOT_WRITABLE" }
            5 -> { "RESULT_DESIRED_FORMAT_UNSUPPORTED" }
            6 -> { "RESULT_BASELINE_PROFILE_NOT_FOUND" }
            7 -> { "RESULT_IO_EXCEPTION" }
            8 -> { "RESULT_PARSE_EXCEPTION" }
            10 -> { "RESULT_INSTALL_SKIP_FILE_SUCCESS" }
            11 -> { "RESULT_DELETE_SKIP_FILE_SUCCESS" }
            else -> { "" }
        }
        // Only codes 6, 7 and 8 log at error level with serializable cast to Throwable, and a
        // non-Throwable there would throw. Every code, known or not, is then passed on to the
        // receiver.
        if (resultCode != 6 && resultCode != 7 && resultCode != 8) {
            Log.d("ProfileInstaller", resultMessage)
        } else {
            Log.e("ProfileInstaller", resultMessage, serializable as Throwable?)
        }
        (this.target as ProfileInstallReceiver).setResultCode(resultCode)
    }

    /**
     * Wi-Fi 或基站扫描成功 方法实现
     *
     * @param scanResultList 扫描结果
     */
    override fun onScanResults(scanResultList: List<*>?) {
        // The branch is chosen by kind, not by the contents of the list.
        when (this.kind) {
            // The Wi-Fi branch uses !!, so a null list throws here, while the cell branch below
            // treats null as empty.
            24 -> { if (scanResultList!!.isEmpty()) {
                    Logger2.w("WifiAndCell", "wifi scan success, scanResultList is empty")
                } else {
                    Logger2.d("WifiAndCell", "wifi scan success, scanResultList size is ${scanResultList.size}")
                    val manager = this.target as WifiScanManager
                    // filterScanResults returns a Pair. Its first value is stored as the scan time
                    // and its second as the filtered list.
                    val filterResult: Pair<*, *> = WifiScanUtils.filterScanResults(scanResultList)
                    val filtered = filterResult.second as List<*>
                    // An empty filtered list, or one that isSameScanResult finds equal to the
                    // cached list, leaves the cache and the manager's state untouched.
                    if (filtered.size < 1) {
                        Logger2.w("WifiAndCell", "handlerWifiScanResult, filterResult is empty")
                    } else if (WifiScanUtils.isSameScanResult(filtered, LocationCache.getInstance().wifiScanResults)) {
                        Logger2.w("WifiAndCell", "The Wi-Fi scanning result is the same as that in the cache.")
                    } else {
                        val cache = LocationCache.getInstance()
                        // The time is written before the list in the shared LocationCache
                        // singleton.
                        cache.wifiScanTime = filterResult.first as Long?
                        cache.wifiScanResults = filterResult.second as List<*>?
                        if (manager.handler.hasMessages(-1)) {
                            // Finishing happens only while a -1 message is still pending. It is
                            // removed first so it cannot also fire later; then scanning is cleared
                            // and the listener is notified.
                            manager.handler.removeMessages(-1)
                            manager.scanning = false
                            manager.listener.onScanFinished()
                        }
                    }
                }
            }
            else -> { if (null == scanResultList || scanResultList.isEmpty()) {
                    // Cell branch: null and empty lists are both only logged.
                    Logger2.w("OnlyCell", "scan cell success, cellInfoList is empty")
                } else {
                    Logger2.d("OnlyCell", "cell scan success, result size is ${scanResultList.size}")
                    // Converts the raw list through the CellScanManager before caching. Unlike the
                    // Wi-Fi branch, there is no comparison with the cache, and any non-empty list
                    // ends the scan.
                    LocationCache.getInstance().updateCellInfo((this.target as CellScanManager).convertCellInfo(scanResultList))
                    (this.target as CellScanManager).scanning = false
                    (this.target as CellScanManager).listener.onScanFinished()
                }
            }
        }
    }

    /**
     * Passes the factory's feature list through unchanged.
     */
    override fun getSupportedFeatures2(): Array<String> {
        return (this.target as WebViewProviderFactoryBoundaryInterface).getSupportedFeatures()
    }

    /**
     * This removes only the callbacks posted with this menu as token, such as the delayed task
     * from onItemHoverEnter().
     */
    override fun onItemHoverExit(menu: MenuModel, item: MenuEntry) {
        (this.target as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    /**
     * Logs the bundle through the analytics connector held as target, with origin "clx" and event
     * name "_ae".
     */
    override fun logAnalyticsEvent(bundle: Bundle) {
        (this.target as EventConnectorImpl).logEvent("clx", "_ae", bundle)
    }

    override fun onApplyWindowInsets(view: View, windowInsets: InsetsSnapshot): InsetsSnapshot {
        val controller = this.target as SheetDialog
        val callback = controller.edgeToEdgeCallback
        // Each insets pass removes the callback installed by the previous pass before building a
        // new one, so stale insets are not kept on the behavior.
        if (callback != null) {
            controller.behavior.removeBottomSheetCallback(callback)
        }
        // The new callback is built from the sheet view and these insets, stored on the dialog for
        // the next pass, and given the dialog's window.
        val edgeToEdgeCallback = EdgeToEdgeCallback(controller.bottomSheet, windowInsets)
        controller.edgeToEdgeCallback = edgeToEdgeCallback
        edgeToEdgeCallback.setWindow(controller.window)
        val behavior: BottomSheetBehavior<*> = controller.behavior
        // The behavior adds the callback only if it does not hold it yet.
        behavior.addBottomSheetCallback(edgeToEdgeCallback)
        // Returns the insets unchanged, so they still reach other listeners.
        return windowInsets
    }

    /**
     * Reads the package name from the context held by the ContextHolder. A null name throws with
     * the message used for non-null providers, so callers never receive null.
     */
    override fun get(): Any  {
        val packageName: String?
        val context = (this.target as ContextHolder).context as Context
        packageName = context.packageName
        if (packageName == null) { throw NullPointerException("Cannot return null from a non-@Nullable @Provides method") }
        return packageName
    }

    /**
     * Asks the wrapped factory for the raw object and casts it to the support-library interface
     * through BoundaryInterfaceReflectionUtil; getStatics and getWebkitToCompatConverter below
     * follow the same pattern.
     */
    override fun getDropDataProvider(): DropDataContentProviderBoundaryInterface {
        return BoundaryCasts.castToSuppLibClass(DropDataContentProviderBoundaryInterface::class.java, (this.target as WebViewProviderFactoryBoundaryInterface).getDropDataProvider()) as DropDataContentProviderBoundaryInterface
    }

    override fun getStatics(): StaticsBoundaryInterface {
        return BoundaryCasts.castToSuppLibClass(StaticsBoundaryInterface::class.java, (this.target as WebViewProviderFactoryBoundaryInterface).getStatics()) as StaticsBoundaryInterface
    }

    override fun getWebkitToCompatConverter(): WebkitToCompatConverterBoundaryInterface {
        return BoundaryCasts.castToSuppLibClass(WebkitToCompatConverterBoundaryInterface::class.java, (this.target as WebViewProviderFactoryBoundaryInterface).getWebkitToCompatConverter()) as WebkitToCompatConverterBoundaryInterface
    }

    /**
     * The factory argument is ignored. The loader reads from the held AssetManager and receives
     * this as its AssetFetcherSource.
     */
    override fun createAssetLoader(uri: CrossHarbourTollLinkSpan): ResourceLoader {
        return AssetLoader(0, this.target as AssetManager, this)
    }

    /**
     * Reads SlotHolder slots b, c, d and e as executors, f and g as listeners, and h as the pool.
     * It passes them as b, c, d, e, f, g, h, so the slot contents must match the LoadJob parameter
     * order.
     */
    override fun createComponent(): Any  {
        val log = LoadJob.DEFAULT_FACTORY
        val httpUrlFetcher = ((this.target as SlotHolder).b) as LoadExecutor
        val glideSpeedDial = ((this.target as SlotHolder).f) as LoadJobListener
        val hbUtils = ((this.target as SlotHolder).g) as LoadJobListener
        val inflatedObject = ((this.target as SlotHolder).c) as LoadExecutor
        val addressParser = ((this.target as SlotHolder).d) as LoadExecutor
        val fundInfoFetcher = ((this.target as SlotHolder).e) as LoadExecutor
        val target = ((this.target as SlotHolder).h) as InstancePool
        return LoadJob(httpUrlFetcher, inflatedObject, addressParser, fundInfoFetcher, glideSpeedDial, hbUtils, target)
    }

    /**
     * Builds a fetcher for the given asset path with the fixed third argument 1.
     */
    override fun createAssetFetcher(mService: AssetManager, mKey: String): DataFetcher<*> {
        return AssetFetcher(mService, mKey, 1)
    }

    /**
     * The cast runs first, so any argument that is not an UpdateEvent throws before the state
     * changes.
     */
    override fun onProfileResult(a: Any?) {
        a as UpdateEvent
        val it = (this.target as RequestOwner).state

        // Clears inProgress and reads the held job under the state's lock, so both steps happen
        // together with respect to other holders of that lock. The dispatch below runs outside the
        // lock.
        val changedTask = synchronized(it) { it.inProgress = false
            (it.holder as JobHolder).job as PendingJob? }
        // Nothing is dispatched when the holder has no pending job. Otherwise the job goes to the
        // dispatcher with the code 2441.
        if (changedTask != null) {
            (it.dispatcher as JobDispatcher).dispatch(changedTask, 2441)
        }
    }

    override fun logCompressedDiagnostic() {
        // Logs the compressed-profile diagnostic at debug level.
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override fun onItemHoverEnter(menu: MenuModel, item: MenuEntry) {
        val db = this.target as CascadingPopup
        val handler: Handler = db.handler
        // Clears every pending callback on the handler, not only those for this menu, so entering
        // any item cancels all earlier delayed tasks.
        handler.removeCallbacksAndMessages(null)
        val subscriptions: ArrayList<*> = db.showingMenus
        val count = subscriptions.size
        var idx = 0
        // Searches the showing levels by identity for the one holding this menu. idx ends at -1
        // when no level matches, and then nothing is scheduled.
        while (true) {
            if (idx >= count) {
                idx = -1
                break
            }
            if (menu === (subscriptions.get(idx) as PopupLevel).menu) {
                break
            }
            idx++
        }
        if (idx == -1) {
            return
        }
        // Picks the level after the matched one, or null when the match is the last level. For
        // example, with two levels a match at 0 gives level 1 and a match at 1 gives null.
        idx++
        val next = if (idx < subscriptions.size) subscriptions.get(idx) as PopupLevel else null
        // The runnable gets the fixed first argument 1, this adapter, the next level, the hovered
        // item and the menu.
        val hoverTask = SubmenuHoverRunnable(1, this, next, item, menu)
        // The task uses the menu as its token, so onItemHoverExit() can cancel it by removing callbacks for that
        // menu. For example, an uptime of 10000 ms schedules it at 10200 ms.
        db.handler.postAtTime(hoverTask, menu, SystemClock.uptimeMillis() + 200L)
    }

    override fun noOp() {
    }

    /**
     * Creates a dynamic proxy that implements java.util.function.Consumer through the held class
     * loader, routing its calls to a ConsumerHandler built from clazz and consumer. It then calls
     * addWindowLayoutInfoListener(Activity, Consumer) on obj by reflection. The returned
     * subscription keeps the remove method, obj and that same proxy, so removal can pass the exact
     * instance that was added.
     */
    fun registerWindowLayoutListener(obj: Any, clazz: KClass<*>, activity: Activity, consumer: LayoutConsumer): ListenerSubscription {
        val handler = ConsumerHandler(clazz, consumer)
        val consumerProxy = Proxy.newProxyInstance((this.target as ClassLoader), arrayOf(loadConsumerClass()), handler)
        // Any missing method or failure inside the call surfaces as a reflection exception from
        // getMethod or invoke.
        obj.javaClass.getMethod("addWindowLayoutInfoListener", Activity::class.java, loadConsumerClass()).invoke(obj, activity, consumerProxy)
        val remove: Method = obj.javaClass.getMethod("removeWindowLayoutInfoListener", loadConsumerClass())
        return ListenerSubscription(remove, obj, consumerProxy)
    }

    fun handleUncaughtException(settingsProvider: SettingsProvider, thread: Thread, ex: Throwable) {
        val crashlytics = this.target as CrashController
        // Holds the controller's monitor for the whole run, so uncaught exceptions from several
        // threads are handled one at a time.
        synchronized(crashlytics) {
            val messageLog = "Handling uncaught exception \"" + ex + "\" from thread " + thread.getName()
            if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
                Log.d("FirebaseCrashlytics", messageLog, null)
            }
            // The wall-clock time is read once and passed into the task together with the
            // throwable, the thread and the settings.
            val currentTimeProvider = System.currentTimeMillis()
            val pendingTask: TaskHandle = crashlytics.worker.submitTask(UncaughtExceptionTask(crashlytics, currentTimeProvider, ex, thread, settingsProvider))
            // Waits on the submitted task through CrashUtils.awaitTask. A TimeoutException and any
            // other Exception are logged and not rethrown.
            try { CrashUtils.awaitTask(pendingTask)
            } catch (timeoutException: TimeoutException) {
                Log.e("FirebaseCrashlytics", "Cannot send reports. Timed out while fetching settings.", null)
            } catch (e: Exception) {
                Log.e("FirebaseCrashlytics", "Error handling uncaught exception", e)
            }
        }
    }

    /**
     * Completes the held future exceptionally with the given exception.
     */
    fun setFailure(exception: Exception) {
        val waitingJob = this.target as ResolvableFuture<Any?>
        waitingJob.setException(exception)
    }

    @Throws(ClassNotFoundException::class)
    fun loadConsumerClass(): Class<*> {
        // Loads the class by name through the held loader, so it fails with ClassNotFoundException
        // when that loader cannot see it.
        val clazz = (this.target as ClassLoader).loadClass("java.util.function.Consumer")
        return clazz
    }

    /**
     * Writes the mode into settings and saves them before rebuilding the view. The container is
     * then emptied. Mode 1 shows the selector and hides the icon; any other mode makes the
     * selector INVISIBLE, which keeps its space, and shows the icon.
     */
    override fun setViewMode(mode: Int) {
        val mainActivity = this.target as MapModeView
        mainActivity.getSettings().viewMode = mode
        ViewModeStore.save(mainActivity.getSettings())
        (mainActivity.getContentBinding().container as LinearLayout).removeAllViews()
        if (mode == 1) {
            (mainActivity.getHeaderBinding().header.modeSelector as LinearLayout).visibility = View.VISIBLE
            (mainActivity.getHeaderBinding().header.modeIcon as ImageView).visibility = View.GONE
        } else {
            (mainActivity.getHeaderBinding().header.modeSelector as LinearLayout).visibility = View.INVISIBLE
            (mainActivity.getHeaderBinding().header.modeIcon as ImageView).visibility = View.VISIBLE
        }
        // mode is used directly as an index into modeViews, so it must be a valid index there.
        mainActivity.showView(mainActivity.modeViews[mode])
    }

    override fun reportStreetParkingMarkers(markerType: String, markers: List<*>) {
        val mainActivity = this.target as StreetParkingView
        // Resets the host map first, so each call draws this marker type, tagged
        // "onStreetParkingView", on a freshly reset map.
        MapUtils.resetMap(mainActivity.host)
        MapLayerController.showMarkers(mainActivity.host, mainActivity.map, markerType, markers, "onStreetParkingView")
    }

    /**
     * Builds the platform android.location.LocationRequest by reflection from the given request
     * and the provider settings. It then registers task for updates on the main looper. Any
     * reflective failure propagates as one of the declared exceptions.
     */
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, InstantiationException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun requestLocationByNative(task: NativeLocationListener, request: LocationRequest, provider: String, minTime: Long, minDistance: Float) {
        Logger2.d("NativeNetworkProvider", "requestLocationByNative begin: " + request.toString())
        val locationRequestClazz = Class.forName("android.location.LocationRequest")
        val locationRequestClassType = arrayOf(locationRequestClazz, LocationListener::class.java, Looper::class.java)
        val locationRequestObj = locationRequestClazz.newInstance()
        val createFromDeprecatedProviderMethod = locationRequestClazz.getMethod("createFromDeprecatedProvider", String::class.java, Long::class.javaPrimitiveType, Float::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
        val setFastestIntervalMethod = locationRequestClazz.getMethod("setFastestInterval", Long::class.javaPrimitiveType)
        val setExpireAtMethod = locationRequestClazz.getMethod("setExpireAt", Long::class.javaPrimitiveType)
        val setNumUpdatesMethod = locationRequestClazz.getMethod("setNumUpdates", Int::class.javaPrimitiveType)
        // Read from the inside out: createFromDeprecatedProvider(provider, minTime, minDistance,
        // false) on a fresh instance, then setExpireAt with expirationTime, setNumUpdates with
        // numUpdates, setFastestInterval with fastestInterval and setProvider with provider. Each
        // call is applied to the object returned by the one before it.
        val tmpLocationRequest = locationRequestClazz.getMethod("setProvider", String::class.java).invoke(setFastestIntervalMethod.invoke(setNumUpdatesMethod.invoke(setExpireAtMethod.invoke(createFromDeprecatedProviderMethod.invoke(locationRequestObj, provider, minTime, minDistance, false), request.expirationTime), request.numUpdates), request.fastestInterval), provider)
        // Sets the quality from request.priority on the chained result, and that result is the
        // object that gets registered.
        val locationRequestObjTemp2 = locationRequestClazz.getMethod("setQuality", Int::class.javaPrimitiveType).invoke(tmpLocationRequest, request.priority)
        val requestLocationUpdatesMethod = LocationManager::class.java.getMethod("requestLocationUpdates", *locationRequestClassType)
        // Calls the requestLocationUpdates(LocationRequest, LocationListener, Looper) overload so
        // that callbacks run on the main looper.
        requestLocationUpdatesMethod.invoke(this.target as LocationManager, locationRequestObjTemp2, task, Looper.getMainLooper())
    }

    fun requestLocationByApi(provider: String, minTime: Long, minDistance: Float, task: NativeLocationListener) {
        Logger2.d("NativeNetworkProvider", "requestLocationByAPI: provider: " + provider + ", minTime: " + minTime + ", minDistance: " + minDistance)
        // The default message covers any other Exception. SecurityException and
        // IllegalArgumentException replace it with their own, and nothing is rethrown. The warning
        // is logged only when registration fails, because success returns early.
        var msg = "deratedRequest other exception"
        try { (this.target as LocationManager).requestLocationUpdates(provider, minTime, minDistance, task, Looper.getMainLooper())
            return
        } catch (e: SecurityException) {
            msg = "deratedRequest SecurityException"
        } catch (e: IllegalArgumentException) {
            msg = "deratedRequest IllegalArgumentException"
        } catch (e: Exception) {
        }
        Logger2.w("LocationManagerAdapter", msg)
    }

    companion object {
        /**
         * Inflates the detail dialog layout without a parent and checks that five required
         * children exist with the expected types, throwing if any is missing. It then wraps the
         * root with kind 3. The child views it finds are not kept.
         */
        @JvmStatic
        fun inflateQuickSearchDetail(v: LayoutInflater): DispatchAdapter {
            val binding = v.inflate(R.layout.new_quick_search_item_detail_dialog, null, false)
            requireChild(binding, R.id.new_quick_search_item_cancel_button) as LinearLayout
            requireChild(binding, R.id.new_quick_search_item_content_view) as LinearLayout
            requireChild(binding, R.id.new_quick_search_item_detail_content_view) as RecyclerView
            // The layout root must be a FrameLayout, or this cast throws.
            val root = binding as FrameLayout
            requireChild(binding, R.id.new_quick_search_item_title) as TextView
            requireChild(binding, R.id.new_quick_search_item_title_view) as FrameLayout
            return DispatchAdapter(3, root)
        }

        /** Returns the child with the given id, or throws naming the missing view. */
        private fun requireChild(root: View, id: Int): View {
            // getResourceName turns the numeric id into its full resource name for the error
            // message.
            val child: View? = ViewLookup.findChild(root, id)
            return child ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))
        }
    }

    /**
     * Inflates the search field layout and the header layout without a parent, requiring each
     * listed child. The header's 21 views are passed to SlotHolder in a fixed order, so anything
     * reading its slots depends on that order.
     */
    private fun inflateSearchField(activity: MainActivity) {
        val density = activity.getResources().getDisplayMetrics().density
        val searchView = LayoutInflater.from(activity).inflate(R.layout.search_field_view_new, null, false)
        val searchRoot = searchView as LinearLayout
        requireChild(searchView, R.id.search_field_view_new_clear_img) as ImageView
        val clearView = requireChild(searchView, R.id.search_field_view_new_clear_view) as LinearLayout
        val searchContainer = requireChild(searchView, R.id.search_field_view_new_container) as LinearLayout
        val cover = requireChild(searchView, R.id.search_field_view_new_cover) as LinearLayout
        val iconImg = requireChild(searchView, R.id.search_field_view_new_icon_img) as ImageView
        requireChild(searchView, R.id.search_field_view_new_icon_view) as LinearLayout
        val searchField = requireChild(searchView, R.id.search_field_view_newsearch_field) as EditText
        SearchFieldBinding(searchRoot, clearView, searchContainer, cover, iconImg, searchField)
        val container = LayoutInflater.from(activity).inflate(R.layout.header_view_new, null, false)
        val bgContainer = requireChild(container, R.id.header_bg_container) as LinearLayout
        val contentContainer = requireChild(container, R.id.header_content_container) as LinearLayout
        requireChild(container, R.id.header_customize_right_layout) as LinearLayout
        val icon = requireChild(container, R.id.header_icon) as ImageView
        val label = requireChild(container, R.id.header_label) as TextView
        val leftBtn = requireChild(container, R.id.header_left_btn) as ImageView
        val leftBtnView = requireChild(container, R.id.header_left_btn_view) as LinearLayout
        val leftEmptyView1 = requireChild(container, R.id.headerLeftEmptyView1) as LinearLayout
        val leftEmptyView2 = requireChild(container, R.id.headerLeftEmptyView2) as LinearLayout
        val leftLabel = requireChild(container, R.id.header_left_label) as TextView
        val right0Btn = requireChild(container, R.id.header_right0_btn) as ImageView
        val right0View = requireChild(container, R.id.header_right0_view) as LinearLayout
        val right1Btn = requireChild(container, R.id.header_right1_btn) as ImageView
        val right1View = requireChild(container, R.id.header_right1_view) as LinearLayout
        val right2Btn = requireChild(container, R.id.header_right2_btn) as ImageView
        val right2View = requireChild(container, R.id.header_right2_view) as LinearLayout
        val selectionScrollView = requireChild(container, R.id.header_selection_scrollview) as HorizontalScrollView
        val selectionView = requireChild(container, R.id.header_selection_view) as LinearLayout
        val titleLabel = requireChild(container, R.id.header_title_label) as TextView
        val titleView = requireChild(container, R.id.header_title_view) as LinearLayout
        val headerRoot = container as LinearLayout
        val searchFiledView = requireChild(container, R.id.search_filed_view) as LinearLayout
        // Runs inside the MainActivity constructor, so this assignment replaces the null target
        // passed there.
        target = SlotHolder(bgContainer, contentContainer, icon, label, leftBtn, leftBtnView, leftEmptyView1, leftEmptyView2, leftLabel, right0Btn, right0View, right1Btn, right1View, right2Btn, right2View, selectionScrollView, selectionView, titleLabel, titleView, headerRoot, searchFiledView)
        val density1 = activity.getResources().getDisplayMetrics().density
    }

    /** The held system service (sensor, input or fingerprint manager), the same object as [target]. */
    val service: Any?
        get() = target
}
