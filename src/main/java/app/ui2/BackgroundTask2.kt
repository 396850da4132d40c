// The event upload role (kind 2) reads the transport library's uploader's private members by reflection.

package app.ui2

import android.net.ConnectivityManager
import app.map.overlays.ParkingVisibilityUpdater
import app.net.ApiCaller
import app.routesearch.RouteSearchP2PDetailPresenter
import app.routesearch.RouteTaskLambda
import app.util2.VersionCheckLambda
import com.galbefen.Main
import com.galbefen.MainActivity
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * Each taskType selects one branch of run, and that branch casts owner, params and extra to the
 * types it needs. An instance built with mismatched arguments therefore fails with
 * ClassCastException only when it runs, not when it is constructed. Every branch except type 2
 * posts one request to Main.hkeServerUrl through ApiCaller and leaves the reply to the callback
 * object it builds.
 */
class BackgroundTask2 : Runnable {
	val taskType: Int
	val owner: Any
	val params: Any
	val position: Int
	val extra: Any

	constructor(
		position: Int,
		taskType: Int,
		owner: Any,
		params: Any,
		extra: Any
	) {
		this.taskType = taskType
		this.owner = owner
		this.params = params
		this.position = position
		this.extra = extra
	}

	/**
	 * Sets the same fields as the first constructor, but params must be a JSONObject, and the
	 * argument order differs from it.
	 */
	constructor(
		owner: Any,
		params: JSONObject,
		extra: Any,
		position: Int,
		taskType: Int
	) {
		this.taskType = taskType
		this.owner = owner
		this.params = params
		this.extra = extra
		this.position = position
	}

	// for request: getWalking3
	constructor(
		owner: RouteSearchP2PDetailPresenter,
		params: JSONObject,
		position: Int,
		runnable: () -> Unit
	) {
		// Type 6 has no branch of its own and is served by the else branch of run; extra holds the
		// callback that branch hands to ResponseCallback.
		this.taskType = 6
		this.owner = owner
		this.params = params
		this.position = position
		this.extra = runnable
	}

	override fun run() {
		when (taskType) {
			0 -> {
				val oi = owner as RouteDetailAdapter
				val spi = params as JSONObject
				val cb = extra as RouteDetailViewHolder2
				// The view holder, the adapter and the row position go to the callback together
				// with the constant 0, and the adapter's activity serves as the request context.
				ApiCaller.sendRequest(
					oi.activity,
					Main.hkeServerUrl,
					"getPtStopExtraRemark",
					spi,
					ResponseCallback(cb, oi, position, 0)
				)
			}

			// Types 1 and 3 send the same request and differ only in the number given to
			// OblaLioView.
			1 -> {
				val oi = owner as MainActivity
				val spi = params as JSONObject
				val cb = extra as ParkingVisibilityUpdater
				ApiCaller.sendRequest(
					oi,
					Main.hkeServerUrl,
					"getCrossHarbourTunnelLoc",
					spi,
					RouteSearchHandler(position, cb, 3)
				)
			}

			2 -> {
				// Runs the work right away when a network is connected, else hands it to the
				// guard; on failure it is passed on with the next attempt number.
				val item = params as com.google.android.datatransport.runtime.TransportContext
				val onDone = extra as Runnable
				val worker = owner as com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader
				// the uploader's fields are private to the library: by reflection
				val guard = com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader::class.java.getDeclaredField("guard").apply { isAccessible = true }.get(worker)
				try {
					val store = com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader::class.java.getDeclaredField("eventStore").apply { isAccessible = true }.get(worker)
					(guard as com.google.android.datatransport.runtime.synchronization.SynchronizationGuard).runCriticalSection(b5.UploaderCleanUpSection(13, store))
					val activeNetworkInfo =
						((com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader::class.java.getDeclaredField("context").apply { isAccessible = true }.get(worker) as android.content.Context).getSystemService("connectivity") as ConnectivityManager).activeNetworkInfo
					if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
						worker.logAndUpdateState(item, position)
					} else {
						(guard as com.google.android.datatransport.runtime.synchronization.SynchronizationGuard).runCriticalSection(j5.UploaderRescheduleSection(worker, item, position))
					}
				} catch (e: com.google.android.datatransport.runtime.synchronization.SynchronizationException) {
					(com.google.android.datatransport.runtime.scheduling.jobscheduling.Uploader::class.java.getDeclaredField("workScheduler").apply { isAccessible = true }.get(worker) as com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler).schedule(item, position + 1, false)
				} finally {
					// onDone runs in every case, including when an exception other than SynchronizationException
					// escapes the try.
					onDone.run()
				}
			}

			3 -> {
				val oi = owner as MainActivity
				val spi = params as JSONObject
				val cb = extra as ParkingVisibilityUpdater
				ApiCaller.sendRequest(
					oi,
					Main.hkeServerUrl,
					"getCrossHarbourTunnelLoc",
					spi,
					RouteSearchHandler(position, cb, 5)
				)
			}

			4 -> {
				val oi = owner as MainActivity
				val spi = params as JSONObject
				val cb = extra as Ref.BooleanRef
				// The BooleanRef is a mutable holder passed on to VersionCheckLambda together with
				// the activity and position.
				ApiCaller.sendRequest(
					oi,
					Main.hkeServerUrl,
					"checkVersion",
					spi,
					VersionCheckLambda(cb, oi, position)
				)
			}

			5 -> {
				val oi = owner as RouteSearchP2PDetailPresenter
				val spi = params as JSONObject
				val cb = extra as RouteTaskLambda
				ApiCaller.sendRequest(
					oi.activity,
					Main.hkeServerUrl,
					"getRouteLine",
					spi,
					ResponseCallback(oi, position, cb)
				)
			}

			else -> {
				val oi = owner as RouteSearchP2PDetailPresenter
				val spi = params as JSONObject
				// Any taskType without its own branch, including 6 from the getWalking3
				// constructor, lands here, so extra must be a () -> Unit; the cast cannot check
				// the function's type.
				val updatePos = extra as () -> Unit
				ApiCaller.sendRequest(
					oi.activity,
					Main.hkeServerUrl,
					"getWalking3",
					spi,
					ResponseCallback(position, oi, updatePos)
				)
			}
		}
	}

}
