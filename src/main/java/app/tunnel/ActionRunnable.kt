/*
 * Packs one of eight deferred actions into a single Runnable. The kind code picks a branch in run,
 * and the four untyped slots carry that branch's arguments, which are cast back there. The
 * branches send server requests (tunnel detail, keyword search, base URL domain), schedule a
 * datatransport event, reschedule WorkManager work, refresh a route list, or download an icon into
 * an ImageView. The secondary constructors fix the kind and may reorder their arguments into the
 * slots. Callers of the primary constructor must pass values of the types the chosen branch casts
 * to, or run throws ClassCastException.
 */
package app.tunnel

import android.content.Context
import android.text.Editable
import android.widget.ImageView
import androidx.work.impl.WorkDatabase
import com.google.android.datatransport.runtime.backends.TransportBackend as EventBackend
import app.ui2.MultiCallback
import com.galbefen.Main
import com.galbefen.MainActivity
import com.google.android.datatransport.runtime.TransportContext as EventContext
import com.google.android.datatransport.runtime.EventInternal as EventData
import kotlin.jvm.internal.Ref
import app.net.ApiCaller
import app.net.HttpRequest
import org.json.JSONObject
import app.ui4.SearchFieldView as RouteSearch
import com.google.android.datatransport.runtime.scheduling.DefaultScheduler as EventScheduler
import scheduling.StoreEventTask
import app.ui4.KeywordSearchPanel as KeywordSearch
import search.KeywordSearchCallback
import app.util2.BaseUrlDomainCallback
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard as EventStore
import com.google.android.datatransport.TransportScheduleCallback as ScheduleCallback
import androidx.work.impl.Scheduler as WorkScheduler
import androidx.work.impl.Schedulers as WorkSchedulers
import androidx.work.Configuration as WorkConfiguration
import androidx.work.impl.model.WorkGenerationalId as WorkId

/**
 * kind selects the branch in run; only kinds 0, 5 and 6 have secondary constructors, so every
 * other kind must be built through this one with the slots filled in the order its branch reads
 * them.
 */
class ActionRunnable(
    val kind: Int,
    val first: Any,
    val second: Any,
    val third: Any,
    val fourth: Any
) : Runnable {
    constructor(activity: MainActivity, params: JSONObject, tunnelId: String, callback: () -> Unit) : this(0, activity, params, tunnelId, callback)
    /**
     * The arguments are reordered: slot two gets fileName and slot three the url, matching the
     * casts in branch 6.
     */
    constructor(url: String, context: Context, fileName: String, view: ImageView) : this(6, context, fileName, url, view)
    /**
     * s and exact trade places here, so branch 5 reads exact from slot two and s from slot three,
     * then calls updateRouteList(s, exact, numeric).
     */
    constructor(routeSearch: RouteSearch, s: String, exact: String, numeric: String) : this(5, routeSearch, exact, s, numeric)

    override fun run() {
        when (kind) {
            0 -> {
                val context = first as MainActivity
                val tunnelData = second as JSONObject
                val tunnelId = third as String
                val callback = fourth as () -> Unit

                // The response goes to a MultiCallback built from the tunnel id and callback;
                // branch 4 sends the same request but also passes 21 to MultiCallback.
                ApiCaller.sendRequest(
                    context, Main.Companion.serverUrl, "getCrossHarbourTunnelDetail", tunnelData, MultiCallback(
                        tunnelId, callback
                    )
                )
            }
            1 -> {
                val scheduler = first as EventScheduler
                val transportContext = second as EventContext
                val backendName = transportContext.backendName
                val callback = third as ScheduleCallback
                val event = fourth as EventData
                // The scheduler's logger, backend registry and guard are private to the library: by reflection.
                val logger = EventScheduler::class.java.getDeclaredField("LOGGER").apply { isAccessible = true }.get(null) as java.util.logging.Logger

                try {
                    // The backend is looked up by the context's backend name; a missing backend is
                    // reported to the callback as an IllegalArgumentException and is not thrown.
                    val backend = (EventScheduler::class.java.getDeclaredField("backendRegistry").apply { isAccessible = true }.get(scheduler) as com.google.android.datatransport.runtime.backends.BackendRegistry).get(backendName)
                    if (backend == null) {
                        val message = "Transport backend '$backendName' is not registered"
                        logger.warning(message)
                        callback.onSchedule(IllegalArgumentException(message))
                    } else {
                        // The backend decorates the event before it is stored. Storing runs inside
                        // the guard's critical section, and the callback receives null only after
                        // that section returns.
                        val preparedEvent = (backend as EventBackend).decorate(event)
                        val guard = EventScheduler::class.java.getDeclaredField("guard").apply { isAccessible = true }.get(scheduler)
                        val task = StoreEventTask(scheduler, transportContext, preparedEvent, 0)
                        (guard as EventStore).runCriticalSection(task)
                        callback.onSchedule(null)
                    }
                } catch (e: Exception) {
                    logger.warning("Error scheduling event " + e.message)
                    callback.onSchedule(e)
                }
            }
            2 -> {
                // The Ref holders are read when run executes, so a change the caller makes to them
                // before then is the value that gets sent.
                val searchType = first as Ref.ObjectRef<*>
                val keyword = second as Editable
                val search = third as KeywordSearch
                val type = fourth as Ref.IntRef

                val params = JSONObject()
                params.put("lang", Main.Companion.language)
                params.put("type", searchType.element)
                // The Editable itself is put into the JSON; it is not converted to a String first.
                params.put("keyword", keyword)
                ApiCaller.sendRequest(
                    search.activity, Main.Companion.searchServerUrl, "keywordsearch", params, KeywordSearchCallback(
                        search, type
                    )
                )
            }
            3 -> {
                val schedulers = first as List<WorkScheduler>
                // The work id is cancelled on every scheduler before all of them are scheduled
                // again with the given configuration and database.
                for (scheduler in schedulers) {
                    scheduler.cancel((second as WorkId).workSpecId)
                }
                WorkSchedulers.schedule(third as WorkConfiguration, fourth as WorkDatabase, schedulers)
            }
            4 -> {
                val context = first as MainActivity
                val tunnelData = second as JSONObject
                val tunnelId = third as String
                val callback = fourth as () -> Unit

                ApiCaller.sendRequest(
                    context, Main.Companion.serverUrl, "getCrossHarbourTunnelDetail", tunnelData, MultiCallback(
                        21, tunnelId, callback
                    )
                )
            }
            5 -> {
                val routeSearch = first as RouteSearch
                val exact = second as String
                val s = third as String
                val numeric = fourth as String

                routeSearch.updateRouteList(s, exact, numeric)
            }
            6 -> {
                val context = first as Context
                val fileName = second as String
                val url = third as String
                val view = fourth as ImageView

                // The file is written under the customIcon location with fileName; a MultiCallback
                // built with 28, the url and the view is passed as a function reference to receive
                // the result.
                HttpRequest(url).download(context, "customIcon", fileName, MultiCallback(
                    28, url, view
                )::invoke)
            }
            else -> {
                // Any kind outside 0 to 6 lands here; first and fourth are both cast to
                // MainActivity and may be the same object.
                val activity = first as MainActivity
                val params = second as JSONObject
                val domain = third as Ref.ObjectRef<String>
                val context = fourth as MainActivity

                // The domain Ref holder itself is passed to the callback, not its current value.
                ApiCaller.sendRequest(
                    activity, Main.Companion.serverUrl, "getAppBaseUrlDomain", params, BaseUrlDomainCallback(
                        domain, context, activity
                    )
                )
            }
        }
    }
}
