// Kinds 15 and 19 run library code: ViewDragHelper's package-private setDragState and OkHttp's internal task runner.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.bookmark2

import android.os.Bundle
import android.util.Log
import android.view.View
import app.cycling.AutoRefresh
import app.cycling.CyclingView
import app.home.HomeSearchView
import app.tordato.LiveTrafficRefreshCollector
import app.tordato.LiveTrafficView
import app.routesearch.AutoRefreshAction
import app.routesearch.runEtaRequests
import app.routesearch.RouteSearchP2PDetailPresenter
import app.routesearch.RouteSearchView
import app.search.KeywordSearchDialog
import app.cctv2.AutoRefreshCoroutine
import app.cctv2.SnapshotPanel
import app.oblalio.IncidentNewsLoader
import app.oblalio.NoticeNewsLoader
import app.oblalio.RoadworksNewsLoader
import app.oblalio.OblaLioPage
import app.ui2.MultiCallback
import app.util2.DispatchLambda
import app.util2.UiHelper
import app.ui.SpecialEffectsUtils
import kotlinx.coroutines.launch
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.internal.measurement.f3_2
import com.google.android.gms.internal.measurement.x8_2
import com.google.android.gms.internal.measurement.y8_2
import com.galbefen.Main
import com.galbefen.R
import com.huawei.location.lite.common.util.filedownload.DownloadFileParam
import androidx.customview.widget.ViewDragHelper
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.concurrent.formatDuration
import okhttp3.internal.concurrent.taskLog
import java.io.File
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level

// One runnable type for several scheduled jobs; [kind] picks the job and [target] is the object it works on.
class SwitchRunnable(
    val kind: Int,
    val target: Any?,
) : java.lang.Runnable {
    /**
     * The function itself is the target, so kind 1 just calls it.
     */
    constructor(function: () -> Any?) : this(1, function)

    /**
     * Only the activity is kept, as the target; the client is not stored.
     */
    constructor(client: u5.o_2, activity: androidx.appcompat.app.g_2) : this(7, activity)

    /**
     * The flag is not stored; only the scheduler becomes the target.
     */
    constructor(scheduler: v6.n0_2, flag: Boolean) : this(9, scheduler)

    /**
     * The options are not stored; only the service becomes the target.
     */
    constructor(service: v6.y2_2, options: k3.e_2) : this(11, service)

    /**
     * Kinds 0, 13 and 18 post themselves again, so they repeat until removed from their handler.
     * Any kind not listed falls through to else and casts the target to z6.a_2.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val adapter = target as BookmarkAdapter
                adapter.initItemStates()
                adapter.notifyDataSetChanged()
                // Nearby data is reloaded before the view is refreshed, so each tick shows fresh
                // data.
                adapter.context.refreshHandler.postDelayed(this, Main.refreshInterval)
            }

            1 -> {
                (target as () -> Any?).invoke()
            }

            2 -> {
                val view = target as LiveTrafficView
                // launch the refresh coroutine and schedule again once it completes
                view.scope.launch { LiveTrafficRefreshCollector(view).collect(this) }
                    .invokeOnCompletion { MultiCallback(26, view, this).invoke(it) }
            }

            3 -> {
                val dialog = target as KeywordSearchDialog
                // An empty keyword shows the history instead of results. The no-result label
                // appears only when the history is also empty.
                if (dialog.keyword.length == 0) {
                    dialog.simpleSearchDialogLoadingView.visibility = View.GONE
                    dialog.simpleSearchDialogResultView.visibility = View.GONE
                    dialog.historyLayout.visibility = View.VISIBLE
                    if (dialog.searchResults.size == 0) {
                        dialog.simpleSearchDialogNoHistoryLabel.text =
                            dialog.context.getString(R.string.general_no_result)
                        dialog.simpleSearchDialogNoHistoryLabel.visibility = View.VISIBLE
                    } else {
                        dialog.simpleSearchDialogNoHistoryLabel.visibility = View.GONE
                    }
                } else if (System.currentTimeMillis() - dialog.lastUpdateTime > 800L) {
                    if (dialog.keyword.length == 0) {
                        dialog.simpleSearchDialogLoadingView.visibility = View.GONE
                        dialog.simpleSearchDialogResultView.visibility = View.GONE
                        dialog.historyLayout.visibility = View.VISIBLE
                        if (dialog.searchResults.size == 0) {
                            dialog.simpleSearchDialogNoHistoryLabel.text =
                                dialog.context.getString(R.string.general_no_result)
                            dialog.simpleSearchDialogNoHistoryLabel.visibility = View.VISIBLE
                        } else {
                            dialog.simpleSearchDialogNoHistoryLabel.visibility = View.GONE
                        }
                    } else if (UiHelper.isNetworkAvailable(dialog.context)) {
                        // This runs only when a network is available. Without one, the search is
                        // dropped and not posted again.
                        dialog.searchMode = 'S'
                        dialog.refreshList()
                        SpecialEffectsUtils.logConcat("CLICK ON KEYWORD SEARCH ENTER =", dialog.keyword)
                    }
                } else {
                    // the user is still typing; check again later
                    dialog.mainHandler.postDelayed(this, 800L)
                }
            }

            4 -> {
                (target as u5.q_2).f()
            }

            5 -> {
                val apiClient = ((target as qd.c0_2).b as u5.q_2).b
                apiClient.c(apiClient.javaClass.name + " disconnecting because it was signed out.")
            }

            6 -> {
                (target as u5.z_2).k.f(ConnectionResult(4))
            }

            7 -> {
                throw NullPointerException()
            }

            8 -> {
                val searchView = target as HomeSearchView
                // The flag cancels exactly one search. It is cleared here, so the next run
                // searches.
                if (searchView.skipNextSearch) {
                    searchView.skipNextSearch = false
                } else {
                    searchView.search()
                }
            }

            9 -> {
                (target as v6.n0_2).a.D()
            }

            10 -> {
                val task = target as v6.o2_2
                val holder: f3_2 = task.c
                (holder.c as v6.r2_2).p()
                val tracker = holder.c as v6.r2_2
                val log = (tracker.a as v6.a1_2).i
                v6.a1_2.k(log)
                log.m.b("Application going to the background")
                val service = tracker.a as v6.a1_2
                val prefs = service.h
                v6.a1_2.i(prefs)
                prefs.q.a(true)
                // The timer is touched only when g.y() is false. The backgrounded timestamp below
                // is recorded either way.
                if (!service.g.y()) {
                    val timer = tracker.e
                    timer.c.a()
                    timer.a(false, false, task.b)
                }
                x8_2.b.a.a() as y8_2
                val logOnly = service.g.x(null, v6.y_2.u0)
                val timestamp = task.a
                // Exactly one path runs: a log line when the flag is set, otherwise an "_ab" event
                // with an empty Bundle.
                if (logOnly) {
                    val serviceLog = service.i
                    v6.a1_2.k(serviceLog)
                    serviceLog.l.c(timestamp, "Application backgrounded at: timestamp_millis")
                } else {
                    val events = service.p
                    v6.a1_2.j(events)
                    events.x(timestamp, Bundle(), "auto", "_ab")
                }
            }

            // Each component gets r() called before it is stored on the service. m is set only
            // after every one is assigned.
            11 -> {
                val service = target as v6.y2_2
                service.d().p()
                service.k = v6.s0_2(service)
                val storeComponent = v6.k_2(service)
                storeComponent.r()
                service.c = storeComponent
                val config = service.K()
                val context = service.a
                w5.u_2.j(context)
                config.c = context
                val stateComponent = v6.l2_2(service)
                stateComponent.r()
                service.i = stateComponent
                val helperComponent = v6.b_2(service)
                helperComponent.r()
                service.f = helperComponent
                val dataComponent = v6.m0_2(service, 1)
                dataComponent.r()
                service.h = dataComponent
                val schedulerComponent = v6.s2_2(service)
                schedulerComponent.r()
                service.e = schedulerComponent
                service.d = v6.n0_2(service)
                // A mismatch between q and r is only logged; start-up continues.
                if (service.q != service.r) {
                    service.a().f.d("Not all upload components initialized", service.q, service.r)
                }
                service.m = true
                service.d().p()
                val store = service.c
                v6.y2_2.I(store)
                store.W()
                // A zero counter is stamped with the current time once. service.c() runs between
                // the read and the stamp.
                if (service.i.g.a() == 0L) {
                    val counter = service.i.g
                    service.c()
                    counter.b(System.currentTimeMillis())
                }
                service.D()
            }

            12 -> {
                // hashCode gives each run's thread a distinct name.
                Thread.currentThread().name = "Loc-SDM-CheckPlugin" + hashCode()
                val manager = target as vf.c_2
                // Locking the class object serialises checks across all instances, not just this
                // manager.
                synchronized(vf.c_2::class.java) {
                    val storage = ff.k_2("sp_libSdmSo_filename")
                    manager.b = storage
                    val lastTime = storage.a("libSdm_last_time")
                    // The limit below is 604800000 ms = 7 × 86,400,000 ms, which is seven days.
                    val elapsed = System.currentTimeMillis() - lastTime
                    manager.c = (manager.b as ff.k_2).b("libSdm_version_num")
                    val file = File(uf.a_2.b)
                    bf.b_2.f("SdmFileManager", "the file isFileExist is " + file.exists())
                    // the library is downloaded again when missing or older than seven days
                    if (file.exists() && elapsed < 604800000L) {
                        bf.b_2.f("SdmFileManager", "libSdm file is exists and is not need update")
                    } else {
                        bf.b_2.f(
                            "SdmFileManager",
                            "libSdm file is not exists or determine whether the libSdm file needs to be updated ",
                        )
                        val param = DownloadFileParam()
                        param.setFileName("libSdm.7z")
                        param.setSaveFilePath(uf.a_2.a)
                        param.setServiceType("Sdm")
                        param.setSubType("libSdm")
                        val callback = vf.b_2(manager)
                        x2.l_2(8, param, callback).H(vf.a_2(manager))
                    }
                }
            }

            13 -> {
                val view = target as RouteSearchView
                if (view.activity.autoUpdateEnabled) {
                    // The coroutine is launched only when auto refresh is on. The post below still
                    // happens every time, so turning auto refresh back on takes effect at the next
                    // tick.
                    view.coroutineScope.launch(block = AutoRefreshAction(view))
                }
                view.activity.refreshHandler.postDelayed(this, Main.refreshInterval)
            }

            14 -> {
                val presenter = target as RouteSearchP2PDetailPresenter
                presenter.coroutineScope.launch { presenter.runEtaRequests() }
                    .invokeOnCompletion(DispatchLambda(9, presenter, this))
            }

            15 -> {
                (target as ViewDragHelper).setDragState(0)
            }

            16 -> {
                val view = target as CyclingView
                view.scope.launch(block = AutoRefresh(view))
                    .invokeOnCompletion(DispatchLambda(11, view, this))
            }

            17 -> {
                val panel = target as SnapshotPanel
                panel.scope.launch { AutoRefreshCoroutine(panel).run() }
                    .invokeOnCompletion(DispatchLambda(12, panel, this))
            }

            18 -> {
                val page = target as OblaLioPage
                val type = page.newsType
                val scope = page.scope
                when (type) {
                    "incident" -> {
                        // Incidents refresh every 10 s, while roadworks and notices refresh every
                        // 60 s.
                        page.refreshInterval = 10000
                        scope.launch(block = IncidentNewsLoader(page, null))
                    }

                    "roadworks" -> {
                        page.refreshInterval = 60000
                        scope.launch(block = RoadworksNewsLoader(page, null))
                    }

                    "notice" -> {
                        page.refreshInterval = 60000
                        scope.launch(block = NoticeNewsLoader(page, null))
                    }
                }
                // An unknown newsType launches nothing but still reposts, using the previous
                // interval.
                page.handler.postDelayed(this, page.refreshInterval.toLong())
            }

            19 -> {
                val runner = target as TaskRunner
                // Tasks are drained until awaitTaskToRun() returns null. The lock is held only
                // while fetching, so each task runs unlocked.
                while (true) {
                    val task = synchronized(runner) { runner.awaitTaskToRun() } ?: return
                    val queue = task.queue!!
                    val loggable = TaskRunner.logger.isLoggable(Level.FINE)
                    val startNanos: Long
                    if (loggable) {
                        startNanos = System.nanoTime()
                        taskLog(task, queue) { "starting" }
                    } else {
                        // -1 is a placeholder; an elapsed time is computed only when loggable is
                        // true.
                        startNanos = -1L
                    }
                    // The inner catch hands the loop to another thread and the outer catch logs.
                    // Both rethrow, so a failing task ends this thread's loop.
                    try {
                        try {
                            runner.runTask(task)
                        } catch (e: Throwable) {
                            // hand the loop to a fresh thread before the failure propagates
                            runner.backend.execute(this)
                            throw e
                        }
                    } catch (e: Throwable) {
                        if (loggable) {
                            taskLog(task, queue) { "failed a run in " + formatDuration(System.nanoTime() - startNanos) }
                        }
                        throw e
                    }
                    if (loggable) {
                        taskLog(task, queue) { "finished run in " + formatDuration(System.nanoTime() - startNanos) }
                    }
                }
            }

            else -> {
                // Nothing happens unless the lock is still held. If one release leaves it held, c
                // is set to 1 before e() runs.
                val wakeLock = target as z6.a_2
                synchronized(wakeLock.a) {
                    if (wakeLock.b()) {
                        Log.e("WakeLock", "${wakeLock.j} ** IS FORCE-RELEASED ON TIMEOUT **")
                        wakeLock.d()
                        if (wakeLock.b()) {
                            wakeLock.c = 1
                            wakeLock.e()
                        }
                    }
                }
            }
        }
    }
}
