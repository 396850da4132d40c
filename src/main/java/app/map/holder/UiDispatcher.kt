// Reaches non-public members of appcompat/coordinatorlayout/wearable classes in their library roles (by reflection).

package app.map.holder

import app.ui.SpecialEffectsUtils
import app.tasks.Callback
import app.tasks.TaskListener
import app.tasks.TaskStarter
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.ActionMenuCallbacks
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewpager2.widget.ViewPager2
import b7.WearableDataListener
import b7.WearableEventListener
import be.CompleteListener
import completion.PendingTask
import android.util.Log
import app.webcast.WebcastController
import ce.TaskSource
import com.google.android.gms.common.api.Status
import com.google.android.gms.wearable.internal.zzgp
import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.internal.ObjectConstructor
import com.google.gson.internal.UnsafeAllocator
import com.huawei.hms.support.api.entity.location.updates.RequestLocationUpdatesResponse
import com.huawei.location.RequestLocationUpdatesTaskCall
import com.huawei.location.lite.common.plug.ProductId
import com.huawei.location.router.RouterResponse
import com.huawei.location.router.entity.StatusInfo
import app.recycler.RecyclerViewUtils
import df.ProductPaths
import app.transport.TransportInfoView
import f5.ScrollIndexListener
import app.location.router.RouterCallback
import java.io.File
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.Arrays
import java.util.EnumSet
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import androidx.appcompat.view.menu.MenuBuilder as MenuModel
import app.menu.MenuPresenter
import l9.CyclingController
import app.ui4.HeaderScrollCallback
import app.ui4.HorizontalTabBar
import androidx.core.view.OnApplyWindowInsetsListener
import t0.ViewCacheHolder
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.common.api.Result as ApiResult
import com.google.android.gms.common.api.ApiException as StatusException
import u0.Supplier
import u5.ListenerNotifier
import u5.StatusResultCallback
import app.util2.UiHelper
import app.util3.CardViewHolder
import app.util3.EditTextWrapper
import app.util3.ExpandViewBinding

/**
 * payload is the only mutable state, and its real type depends on the role an instance was built
 * for: each override casts it to the type it needs, so calling a method meant for a different role
 * throws ClassCastException.
 */
class UiDispatcher(val kind: Int, var payload: Any?) : TaskListener, TaskStarter, MenuPresenter, ActionMenuCallbacks,
Supplier, ListenerNotifier, StatusResultCallback, HeaderScrollCallback, CompleteListener,
    com.google.android.material.button.PreviousPageCommand, ObjectConstructor<Any?>, RouterCallback, OnApplyWindowInsetsListener, ScrollIndexListener
{
    // Fixes kind at 10 and stores the field wrapped in an EditTextWrapper as the payload.
    constructor(text: EditText) : this(10, EditTextWrapper(text))
    // Picks a default payload from kind: 1 gets a CountDownLatch with count 1, so the first
    // countDownLatch, onSuccess or onFailure call releases its waiters; 24 gets null; any other
    // kind gets an empty HashSet.
    constructor(kind: Int) : this(
        kind, when (kind) {
            1 -> CountDownLatch(1)
            24 -> {
                null
            }
            else -> HashSet<Any?>()
        }
    )

    companion object {
        // @Volatile makes a write to the shared instance visible to other threads at once; no code
        // in this class sets it.
        @Volatile
        @JvmField
        var instance: UiDispatcher? = null
    }

    private fun clearPending() {
    }

    private fun resetState() {
    }

    @Override
    override fun runTask() {
        val response = RouterResponse(
            Gson().toJson(
                RequestLocationUpdatesResponse()
            ), StatusInfo(0, 0, "success")
        )
        (payload as RequestLocationUpdatesTaskCall).onComplete(response)
    }

    @Override
    override fun countDownLatch() {
        (payload as CountDownLatch).countDown()
    }

    @Override
    override fun onMenuItemSelected(
        menu: MenuModel, item: MenuItem
    ): Boolean {
        // package-private to the library: by reflection
        ActionMenuView::class.java.getDeclaredField("mOnMenuItemClickListener").apply { isAccessible = true }.get(payload as ActionMenuView)?.let {
            // The listener found must itself be a UiDispatcher whose payload is the Toolbar; the
            // Toolbar's MenuHostHelper decides whether the item was handled.
            return (Toolbar::class.java.getDeclaredField("mMenuHostHelper").apply { isAccessible = true }.get((it as UiDispatcher).payload as Toolbar) as androidx.core.view.MenuHostHelper).onMenuItemSelected(item)
        }
        return false
    }

    @Override
    override fun onPreviousClick(view: View): Boolean {
        val index = (view as ViewPager2).currentItem - 1
        val pager = (payload as CyclingController).pager as ViewPager2
        if (pager.isUserInputEnabled) {
            pager.setCurrentItem(index, true)
        }
        return true
    }

    @Override
    override fun onRouterResponse(response: RouterResponse) {
        (payload as RequestLocationUpdatesTaskCall).doExecute(response)
    }

    @Override
    override fun onApplyWindowInsets(
        view: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val insetsCompat = payload as CoordinatorLayout
        if (insetsCompat.lastWindowInsets != insets) {
            // private to the library: by reflection
            CoordinatorLayout::class.java.getDeclaredField("mLastInsets").apply { isAccessible = true }.set(insetsCompat, insets)
            // The status-bar background is drawn only when the top system-window inset is
            // positive, e.g. 24 gives true and 0 gives false.
            val drawStatusBarBackground = insets.systemWindowInsetTop > 0
            CoordinatorLayout::class.java.getDeclaredField("mDrawStatusBarBackground").apply { isAccessible = true }.setBoolean(insetsCompat, drawStatusBarBackground)
            // The layout may skip drawing only when it has neither a status-bar background nor a
            // background of its own to paint.
            insetsCompat.setWillNotDraw(
                !drawStatusBarBackground && insetsCompat.background == null
            )
            var impl = insets
            // Insets that are already consumed are not offered to any child.
            if (!impl.isConsumed) {
                // Children are visited in index order, and each behavior receives the insets
                // returned by the previous behavior. The loop stops at the first result that is
                // fully consumed, so later children see nothing.
                for (i2 in 0 until insetsCompat.childCount) {
                    val view2 = insetsCompat.getChildAt(i2)
                    ViewCacheHolder.cache
                    val behavior = (view2.layoutParams as CoordinatorLayout.LayoutParams).behavior
                    // Only children with fitsSystemWindows and an attached Behavior take part; the
                    // others leave impl unchanged.
                    if (view2.fitsSystemWindows && behavior != null) {
                        @Suppress("UNCHECKED_CAST")
                        impl = (behavior as CoordinatorLayout.Behavior<View>).onApplyWindowInsets(insetsCompat, view2, impl)
                        if (impl.isConsumed) {
                            break
                        }
                    }
                }
            }
            // Requests a new measure and layout pass so that children are positioned for the new
            // insets.
            insetsCompat.requestLayout()
        }
        return insets
    }

    @Override
    override fun get(): Any? {
        // Returns the payload unchanged, e.g. the latch, set or null chosen by the kind
        // constructor.
        return payload
    }

    @Override
    override fun onMenuPrepared(menu: MenuModel) {
        // package-private to the library: by reflection
        (ActionMenuView::class.java.getDeclaredField("mMenuBuilderCallback").apply { isAccessible = true }.get(payload as ActionMenuView) as MenuModel.Callback?)?.onMenuModeChange(menu)
    }

    // When the binding's product table is empty, it is filled from ProductId's fields. Each field
    // must hold an Int and carry a ProductPaths annotation with at least one path. The first field
    // that fails either check ends the scan, and entries read up to then are kept. An
    // IllegalAccessException also ends the scan and is only logged.
    fun parseProductProviders() {
        val providerTable = payload as ExpandViewBinding
        val idMap = providerTable.productPaths as LinkedHashMap<Int, List<String>>
        if (idMap.isEmpty()) {
            val fields = ProductId::class.java.declaredFields
            try {
                for (field in fields) {
                    val annotation = field.getAnnotation(ProductPaths::class.java)
                    val name = field.name
                    // For a static field, Field.get ignores the object it is given, so passing the
                    // field name still reads the static value.
                    if (field.get(name) !is Int || annotation == null) {
                        break
                    }
                    val paths: Array<String>? = annotation.paths
                    if (paths == null || paths.isEmpty()) {
                        break
                    }
                    if (field.get(name) is Int) {
                        // Arrays.asList returns a fixed-size list view backed by the annotation's
                        // paths array.
                        idMap[field.get(name) as Int] = Arrays.asList(*paths)
                    }
                }
            } catch (e: IllegalAccessException) {
                Log.e("PluginServiceLoader", "parserProductId")
            }
        }
        val providers: MutableList<Any?> =
            ArrayList<Any?>()
        // Only the entry under product id 102 is resolved; if it is missing or empty, providers
        // stays empty and the method returns.
        idMap[102]?.let { names ->
            if (!names.isEmpty()) {
                for (serviceProviderName in names) {
                    val cache = providerTable.providerCache as LinkedHashMap<String, Any?>
                    // The cache is keyed by class name. A cached null counts as a miss, so a name
                    // that failed before is looked up again on each call.
                    var provider = cache[serviceProviderName]
                    if (provider == null) {
                        provider = null
                        var clazz: Class<*>? = null
                        try {
                            // A class that cannot be found is logged, and clazz stays null, so no
                            // instance is created and null is cached.
                            clazz = Class.forName(serviceProviderName)
                        } catch (e: ClassNotFoundException) {
                            Log.e(
                                "PluginServiceLoader",
                                "Provider $serviceProviderName not found"
                            )
                        }
                        val service = providerTable.serviceClass as Class<*>
                        if (clazz != null && !service.isAssignableFrom(clazz)) {
                            Log.e(
                                "PluginServiceLoader",
                                "Provider $serviceProviderName not a subtype"
                            )
                        }
                        if (clazz != null) {
                            try {
                                // newInstance needs an accessible no-argument constructor; access
                                // or instantiation failures are logged and leave provider null.
                                provider = service.cast(clazz.newInstance())
                            } catch (e: IllegalAccessException) {
                                Log.e(
                                    "PluginServiceLoader",
                                    "Provider" + serviceProviderName + " IllegalAccessException "
                                )
                            } catch (e: InstantiationException) {
                                Log.e(
                                    "PluginServiceLoader",
                                    "Provider" + serviceProviderName + " InstantiationException "
                                )
                            }
                        }
                        // The outcome is stored under the class name, including a null result.
                        cache[serviceProviderName] = provider
                    }
                    providers.add(provider)
                }
            }
        }
        // An empty list returns normally; a non-empty one is handed as an iterator to
        // RecyclerViewUtils.toError, and the result is thrown.
        if (providers.isEmpty()) {
            return
        }
        val iterator = providers.iterator()
        if (iterator.hasNext()) {
            throw RecyclerViewUtils.toError(iterator)
        }
    }

    @Override
    override fun dispatch(o: Any?) {
        // kind 15 passes the payload to a WearableEventListener after casting it to the library's
        // event class, which is looked up by name; every other kind passes it to a
        // WearableDataListener as a zzgp.
        when (kind) {
            15 -> {
                // the event class is package-private to the library: cast by reflection
                (o as WearableEventListener).onEvent(Class.forName("com.google.android.gms.wearable.internal.zzas").cast(payload)!!)
            }
            else ->  {
                (o as WearableDataListener).onData(payload as zzgp)
            }
        }
    }

    @Override
    override fun onStatusResult(result: ApiResult) {
        val status = result as Status
        val statusCode = status.statusCode
        val callback = payload as Callback
        if (statusCode == 0) {
            callback.setResult(true)
            return
        }
        if (statusCode == 4002) {
            callback.setResult(false)
            return
        }
        callback.setException(StatusException(status))
    }

    @Override
    override fun onDispatchFailed() {
        when (kind) {

        }
    }

    @Override
    override fun onComplete(task: PendingTask) {
        if (task.isSuccessful()) {
            ((payload as CardViewHolder).second as TaskSource).setResult(task.getResult())
        } else {
            if ((task as TaskSource).canceled) {
                ((payload as CardViewHolder).second as TaskSource).cancel()
            } else {
                ((payload as CardViewHolder).second as TaskSource).setException(task.getException()!!)
            }
        }
    }

    @Override
    override fun onFailure(e: Exception) {
        (payload as CountDownLatch).countDown()
    }

    @Override
    override fun onSuccess(o: Any?) {
        (payload as CountDownLatch).countDown()
    }

    @Override
    override fun construct(): Any? {
        when (kind) {
            20 -> {
                val clazz = payload as Class<*>
                return try {
                    UnsafeAllocator.INSTANCE.newInstance(clazz)
                } catch (e: Exception) {
                    throw RuntimeException(
                        SpecialEffectsUtils.concatWithClass(
                            "Unable to create instance of ", clazz,
                            ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem."
                        ), e
                    )
                }
            }
            else -> {
                val type = payload as Type
                // A raw EnumSet type, or a type argument that is not a plain Class such as a
                // wildcard or type variable, is rejected with JsonIOException.
                if (type is ParameterizedType) {
                    val elementType = type.actualTypeArguments[0]
                    if (elementType is Class<*>) {
                        return EnumSet.noneOf(elementType as Class<Nothing>)
                    }
                    throw JsonIOException(
                        "Invalid EnumSet type: $type"
                    )
                } else {
                    throw JsonIOException("Invalid EnumSet type: $type")
                }
            }
        }

    }

    @Override
    override fun onScrollIndexChanged(index: Int) {
        // kind 17 drives the webcast tab bar: it selects and redraws the tab, switches the video
        // to that location's code and loads its image. Every other kind drives the ferry menu and
        // also logs an analytics event when index 3 is chosen. The lists indexed here must have an
        // entry at index, or the call throws.
        when (kind) {
            17 -> {
                UiHelper.instance
                app.text.SharedHelpers.logInt(index, "webcast Scroll Index >>> ")
                val webcastMenu = payload as WebcastController
                webcastMenu.scrollBar.selectedIndex = index
                HorizontalTabBar.refreshTabs(webcastMenu.scrollBar)
                webcastMenu.setVideo(webcastMenu.newLocationCode[index] as String)
                val url = webcastMenu.mapURL[index] as String
                // The cache key is the tail of the URL starting at webcast_ followed by the
                // location code, e.g. code 5 and URL .../img/webcast_5.jpg give webcast_5.jpg. If
                // that marker is absent, indexOf returns -1 and substring throws.
                val cacheKey = url.substring(url.indexOf("webcast_" + webcastMenu.newLocationCode[index]))
                webcastMenu.loadLocationImage(index, File(webcastMenu.cacheDir, cacheKey), cacheKey)
            }
            else -> {
                UiHelper.instance
                app.text.SharedHelpers.logInt(index, "headerScroll Index >>> ")
                if (index == 3) {
                    UiHelper.logEvent("RINFO_FERRY_DEMAND_LIST")
                }
                // The ferry menu page is selected first, then the scroll bar's selected tab is set
                // and redrawn so the bar shows the same index.
                val ferryMenu = payload as TransportInfoView
                ferryMenu.selectFerryMenu(index)
                ferryMenu.ferryMenuScroll.selectedIndex = index
                HorizontalTabBar.refreshTabs(ferryMenu.ferryMenuScroll)
            }
        }
    }
}
