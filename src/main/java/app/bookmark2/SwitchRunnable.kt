// Kind 19 runs OkHttp's task runner code: its internal members (a task's queue, taskLog) are reached under
// this suppression; the libraries' private/package-private members are reached by reflection.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.bookmark2

import android.content.BroadcastReceiver
import android.util.Log
import android.view.View
import app.cycling.AutoRefresh
import app.cycling.CyclingView
import app.home.HomeSearchView
import app.tordato.LiveTrafficRefreshCollector
import app.tordato.LiveTrafficView
import app.routesearch.AutoRefreshAction
import app.routesearch.runEtaRequests
import app.routesearch.RouteSearchView
import app.search.KeywordSearchDialog
import app.cctv2.AutoRefreshCoroutine
import app.cctv2.SnapshotPanel
import app.oblalio.OblaLioCollector
import app.oblalio.OblaLioPage
import app.oblalio.loadBitmap
import app.oblalio.showNews
import app.ui2.MultiCallback
import app.util2.DispatchLambda
import app.util2.UiHelper
import app.ui.SpecialEffectsUtils
import kotlinx.coroutines.launch
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.zabk
import com.google.android.gms.common.api.internal.zacl
import com.google.android.gms.common.api.internal.zacm
import com.google.android.gms.stats.WakeLock
import com.google.android.gms.internal.measurement.zzgi
import com.google.android.gms.measurement.internal.zzof
import com.galbefen.Main
import com.galbefen.R
import com.huawei.location.lite.common.util.filedownload.DownloadFileParam
import app.app.download.DownloadRequest
import app.app.listener.RefreshListener
import app.app.prefs.PrefStore
import app.app.sdm.SdmFiles
import app.app.sdm.SdmLoadCallback
import app.app.sdm.SdmPluginChecker
import logging.Logger2
import androidx.customview.widget.ViewDragHelper
import okhttp3.internal.concurrent.Task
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
    constructor(client: u5.o_2, activity: androidx.appcompat.app.ClientPage) : this(7, activity)

    /**
     * The flag is not stored; only the scheduler becomes the target.
     */
    constructor(scheduler: BroadcastReceiver, flag: Boolean) : this(9, scheduler)

    /**
     * The service and its options, together, become the target.
     */
    constructor(service: zzof, options: Any) : this(11, Pair(service, options))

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
                // The connection's connected step: on the manager's handler thread onConnected runs it at once.
                (target as zabk).onConnected(null)
            }

            5 -> {
                // The sign-out callback's connection is package-private to the library: by reflection.
                val apiClient = (target!!.javaClass.getDeclaredField("zaa").apply { isAccessible = true }.get(target) as zabk).zaf()
                apiClient.disconnect(apiClient.javaClass.name + " disconnecting because it was signed out.")
            }

            6 -> {
                // The sign-in helper's connection listener is private to the library: by reflection.
                (zacm::class.java.getDeclaredField("zah").apply { isAccessible = true }.get(target as zacm) as zacl)
                    .zaa(ConnectionResult(4))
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
                // The network receiver's upload controller and its upload step are private to the library: by reflection.
                val controller = target!!.javaClass.getDeclaredField("zza").apply { isAccessible = true }.get(target) as zzof
                zzof::class.java.getDeclaredMethod("zzaR").apply { isAccessible = true }.invoke(controller)
            }

            10 -> {
                // The background task's tracker and its two times are package-private to the library: by reflection.
                fun field(name: String) = target!!.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(target)
                // the tracker logs "Application going to the background", stops its timer and records the
                // backgrounded time (a log line or an "_ab" event)
                (field("zzc") as zzgi).zzd(field("zza") as Long, field("zzb") as Long)
            }

            // The upload controller creates and initializes each of its components, then starts.
            11 -> {
                val (service, options) = target as Pair<*, *>
                // Both steps are package-private/protected to the library: by reflection.
                zzof::class.java.getDeclaredMethod("zzay", options!!.javaClass).apply { isAccessible = true }
                    .invoke(service as zzof, options)
                zzof::class.java.getDeclaredMethod("zzc").apply { isAccessible = true }.invoke(service)
            }

            12 -> {
                // hashCode gives each run's thread a distinct name.
                Thread.currentThread().name = "Loc-SDM-CheckPlugin" + hashCode()
                val manager = target as SdmPluginChecker
                // Locking the class object serialises checks across all instances, not just this
                // manager.
                synchronized(SdmPluginChecker::class.java) {
                    val storage = PrefStore("sp_libSdmSo_filename")
                    manager.store = storage
                    val lastTime = storage.readLong("libSdm_last_time")
                    // The limit below is 604800000 ms = 7 × 86,400,000 ms, which is seven days.
                    val elapsed = System.currentTimeMillis() - lastTime
                    manager.version = manager.store.readValue("libSdm_version_num")
                    val file = File(SdmFiles.libFile)
                    Logger2.info("SdmFileManager", "the file isFileExist is " + file.exists())
                    // the library is downloaded again when missing or older than seven days
                    if (file.exists() && elapsed < 604800000L) {
                        Logger2.info("SdmFileManager", "libSdm file is exists and is not need update")
                    } else {
                        Logger2.info(
                            "SdmFileManager",
                            "libSdm file is not exists or determine whether the libSdm file needs to be updated ",
                        )
                        val param = DownloadFileParam()
                        param.setFileName("libSdm.7z")
                        param.setSaveFilePath(SdmFiles.saveDir)
                        param.setServiceType("Sdm")
                        param.setSubType("libSdm")
                        val callback = RefreshListener(12, manager)
                        DownloadRequest(8, param, callback).execute(SdmLoadCallback(manager))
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
                // The target is the route search page that posts this (DispatchLambda 9 reposts on its
                // handler); the legs' ETA requests are its P2P detail page's.
                val view = target as RouteSearchView
                val presenter = view.activity.getRouteSearchP2PDetailView()
                presenter.coroutineScope.launch { presenter.runEtaRequests() }
                    .invokeOnCompletion(DispatchLambda(9, view, this))
            }

            15 -> {
                // package-private to the library: by reflection
                ViewDragHelper::class.java.getDeclaredMethod("setDragState", Int::class.javaPrimitiveType)
                    .apply { isAccessible = true }.invoke(target as ViewDragHelper, 0)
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
                        scope.launch(block = OblaLioCollector(page))
                    }

                    "roadworks" -> {
                        page.refreshInterval = 60000
                        scope.launch { page.loadBitmap() }
                    }

                    "notice" -> {
                        page.refreshInterval = 60000
                        scope.launch { page.showNews() }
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
                            // private to the library: by reflection
                            TaskRunner::class.java.getDeclaredMethod("runTask", Task::class.java)
                                .apply { isAccessible = true }.invoke(runner, task)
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
                // Nothing happens unless the lock is still held. If one release leaves it held, the
                // count is set to 1 before the final release runs.
                val wakeLock = target as WakeLock
                // The lock object, tag, count and release steps are private to the library: by reflection.
                fun member(name: String) = WakeLock::class.java.getDeclaredField(name).apply { isAccessible = true }
                synchronized(member("zzf").get(wakeLock)!!) {
                    if (wakeLock.isHeld) {
                        Log.e("WakeLock", "${member("zzp").get(wakeLock)} ** IS FORCE-RELEASED ON TIMEOUT **")
                        WakeLock::class.java.getDeclaredMethod("zzc").apply { isAccessible = true }.invoke(wakeLock)
                        if (wakeLock.isHeld) {
                            member("zzh").setInt(wakeLock, 1)
                            WakeLock::class.java.getDeclaredMethod("zzd", Int::class.javaPrimitiveType)
                                .apply { isAccessible = true }.invoke(wakeLock, 0)
                        }
                    }
                }
            }
        }
    }
}
