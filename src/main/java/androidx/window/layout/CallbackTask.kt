/*
 * Bundles a numeric kind with two untyped objects and, when invoked, casts them to the types that
 * kind expects and carries out one UI, database, map-layer, listener or scheduling action. Every
 * branch returns Unit except kind 7, which returns the request processor's result. The two
 * secondary constructors fix kinds 3 and 12 for a reference record or a cycling view paired with a
 * follow-up function, and the remaining kinds are built with the primary constructor. If the
 * objects do not have the types the kind expects, the cast in that branch throws
 * ClassCastException.
 */
package androidx.window.layout

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import app.announcement.AnnouncementView
import callback.FragmentCallback
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.cycling.CyclingView
import app.cycle.districts
import app.ui3.GeneralRecyclerDialog
import webdialog.GeneralWebViewDialog
import app.marker.HtmlLoader
import mapdata.MapState
import app.map.overlays.MapLayerController
import app.marker2.MapMarker
import app.map2.MapOverlayController
import app.map.MapStop
import app.reference.ReferenceInfo
import request.Request
import request.RequestProcessor
import app.toll.TunnelTollStore
import tracking.Listener
import tracking.ListenerOwner
import app.transport.TransportInfoView
import app.util2.Helpers
import app.util2.PeriodicTask
import app.ui3.RouteSearchTask
import app.util2.UiHelper
import app.ui4.SearchFieldView
import wrapper.DelegateHolder
import java.util.Locale

// Runs one of several callbacks, selected by taskType, on the given payload and extra objects.
class CallbackTask(
    val taskType: Int,
    val payload: Any?,
    val extra: Any?
) : () -> Any? {

    /**
     * Kind 3 marks the announcement identified by info as voice-completed and then runs function.
     */
    constructor(info: ReferenceInfo, function: () -> Any?) : this(3, info, function)

    /**
     * Kind 12 is handled by the else branch, which any unlisted kind, such as 13 or -1, also
     * reaches.
     */
    constructor(view: CyclingView, function: () -> Any?) : this(12, view, function)

    /**
     * No type check happens before dispatch: payload and extra are cast only inside the chosen
     * branch.
     */
    override fun invoke(): Any? {
        when (taskType) {
            // Kind 0 hands the fragment in extra to the FragmentCallback held in the payload's b
            // field.
            0 -> {
                ((payload as android.support.v4.media.RoleHolder).b as FragmentCallback).handle(extra as Fragment)
            }

            1 -> {
                // Matching lowercases with Locale.ROOT, so "Outlying" gives 1 and "KAITO" gives 2,
                // while "inner" and any other text give 0; a null extra fails the String cast.
                val targetRegion = when ((extra as String).lowercase(Locale.ROOT)) {
                    "outlying" -> 1
                    "kaito" -> 2
                    "inner" -> 0
                    else -> 0
                }
                (payload as TransportInfoView).currentChildMenu = targetRegion
                // The cast on the previous line smart-casts payload, so the stored menu index and
                // the selected ferry menu always match.
                payload.selectFerryMenu(targetRegion)
                payload.activity.silentPeriodOff()
            }

            // Kind 2: payload is the search field switched to mode 'S', and extra is the transport
            // view whose activity then leaves its silent period.
            2 -> {
                (payload as SearchFieldView).setSearchMode('S', false)
                (extra as TransportInfoView).activity.silentPeriodOff()
            }

            3 -> {
                // Each single-entry map supplies one value for the statement below, listed in the
                // order of its id and lang placeholders: the announcement code as text, then
                // Main.languageCode.
                val params = arrayOf(
                    hashMapOf('s' to (payload as ReferenceInfo).code.toString()),
                    hashMapOf('s' to Main.languageCode)
                )
                UiHelper.executeSql(
                    "UPDATE em_announcement SET voiceCompleted = 'Y' WHERE id = ? AND lang = ?",
                    ArrayList(params.toList())
                )
                // The in-memory flag is set after the update whatever rows it matched, and only
                // then does extra run as the follow-up.
                AnnouncementView.stateMap["voiceCompleted"] = true

                (extra as () -> Unit).invoke()
            }

            // Kind 4 syncs station markers with the layer switches: for charging, petrol and LPG,
            // markers are added and shown when the switch is on, and only hidden when it is off.
            4 -> {
                MapLayerController.stationsVisible = true

                // At most one charging station entry is used, and null state becomes an empty
                // list, so the loops below then do nothing.
                val parkTag = MapState.chargingStation?.let { listOf(it) } ?: emptyList()
                val petrolStations = MapState.petrolStations ?: emptyList()
                val lpgStations = MapState.lpgStations ?: emptyList()

                val switches = payload as LinkedHashMap<Int, Boolean>
                val overlay = extra as MapOverlayController
                // A missing charging entry throws through !!; the switch also needs Main.flagM5,
                // so with that flag off the charging markers are hidden even when the switch is
                // on.
                if (switches[R.id.map_layer_drive_charging_station_switch]!! && Main.flagM5) {
                    UiHelper.log("UPDATE STATION MARKERS CHARGER ON")
                    parkTag.forEach { item ->
                        overlay.addMarkerList(item)
                        overlay.setLayerVisible(item.type, true)
                    }
                } else {
                    UiHelper.log("UPDATE STATION MARKERS CHARGER OFF")
                    parkTag.forEach { item -> overlay.setLayerVisible(item.type, false) }
                }
                // Petrol and LPG read their switches through Helpers.getRequired, whose result is
                // cast to Boolean.
                if (Helpers.getRequired(R.id.map_layer_drive_petrol_station_switch, switches) as Boolean) {
                    UiHelper.log("UPDATE STATION MARKERS PETROL ON")
                    petrolStations.forEach { item ->
                        overlay.addMarkerList(item)
                        overlay.setLayerVisible(item.type, true)
                    }
                } else {
                    UiHelper.log("UPDATE STATION MARKERS PETROL OFF")
                    petrolStations.forEach { item -> overlay.setLayerVisible(item.type, false) }
                }
                if (Helpers.getRequired(R.id.map_layer_drive_lpg_station_switch, switches) as Boolean) {
                    UiHelper.log("UPDATE STATION MARKERS LPG ON")
                    lpgStations.forEach { item ->
                        overlay.addMarkerList(item)
                        overlay.setLayerVisible(item.type, true)
                    }
                } else {
                    UiHelper.log("UPDATE STATION MARKERS LPG OFF")
                    lpgStations.forEach { item -> overlay.setLayerVisible(item.type, false) }
                }
            }

            // Kinds 5 and 6 open a toll dialog for a map item: Main.flagY4 picks the web-view
            // dialog, otherwise the recycler dialog, and both receive the title, section key, toll
            // data and item id.
            5 -> {
                val act = payload as MainActivity
                val item = extra as MapStop

                // Toll data here comes from TunnelTollStore, whereas kind 6 reads it from
                // HtmlLoader.
                val result = TunnelTollStore.crossHarbourTunnelToll

                if (Main.flagY4) {
                    val view = GeneralWebViewDialog(act)
                    GeneralWebViewDialog.createDialog(
                        view,
                        item.label,
                        "TOLLS",
                        "",
                        "",
                        item.id,
                        result
                    ).show()
                } else {
                    val view = GeneralRecyclerDialog(act)
                    view.createDialog(
                        item.label,
                        "TOLLS",
                        result,
                        item.id
                    ).show()
                }
            }

            // Same flow as kind 5, but for a MapMarker titled by its name and keyed
            // "CROSS_HARBOUR_TUNNEL_TOLLS".
            6 -> {
                val act = payload as MainActivity
                val item = extra as MapMarker

                val result = HtmlLoader.crossHarbourTunnelToll

                if (Main.flagY4) {
                    val view = GeneralWebViewDialog(act)
                    GeneralWebViewDialog.createDialog(
                        view,
                        item.name,
                        "CROSS_HARBOUR_TUNNEL_TOLLS",
                        "",
                        "",
                        item.id,
                        result
                    ).show()
                } else {
                    val view = GeneralRecyclerDialog(act)
                    view.createDialog(
                        item.name,
                        "CROSS_HARBOUR_TUNNEL_TOLLS",
                        result,
                        item.id
                    ).show()
                }
            }

            7 -> {
                val holder = payload as DelegateHolder
                // The only branch with its own return, so the processor's output reaches whoever
                // invoked this task.
                return (holder.delegate as RequestProcessor).process(extra as Request)
            }

            8 -> {
                val tracker = (payload as ListenerOwner).tracker
                val listener = extra as Listener
                synchronized(tracker.lock) {
                    // Tracking stops only if this call really removed the listener and left the
                    // set empty; removing an absent listener, or one of several, leaves tracking
                    // running, and the lock keeps check and stop together against code taking the
                    // same lock.
                    if (tracker.listeners.remove(listener) && tracker.listeners.isEmpty()) {
                        tracker.stopTracking()
                    }
                }
            }

            9 -> {
                val handler = payload as Handler
                val task = extra as RouteSearchTask
                // The route search runs 10,000 ms (10 s) later on the given handler.
                handler.postDelayed(task, 10000)
            }

            10 -> {
                val act = payload as MainActivity
                // Menu 7 of the transport info page is the residents' services list: it is shown
                // (selectTop true) and its tab scrolled to, the search goes to keyboard mode N and
                // the list is shown.
                act.transportInfoView().showMenu(7, true)
                act.transportInfoView().setMenuScrollPosition(7)
                act.transportInfoView().setResidentsSearchMode('N', true)
                act.transportInfoView().setListVisibility(true)
                // The main-looper handler is only handed to the query runnable, which itself runs
                // at once on the current thread instead of being posted.
                val handler = Handler(Looper.getMainLooper())
                val fragmentTask = androidx.fragment.app.SearchQueryRunnable(
                    8,
                    act,
                    extra as String,
                    handler,
                    false
                )
                fragmentTask.run()
            }

            11 -> {
                UiHelper.log("Annoc -> Start to wait 15 mins")
                val main = payload as MainActivity
                // The periodic task is posted 20,000 ms later on the activity's announcement
                // handler; a null handler throws through !!.
                main.announcementHandler!!.postDelayed(extra as PeriodicTask, 20000)
            }

            else -> {
                // Tab names keep the order of CycleData.districts. The selection is reset to 0
                // before rendering, and the same list becomes routeList.
                val districtChip: ArrayList<String> = arrayListOf()
                districts.forEach { districtChip.add(it.name) }
                val parent = payload as CyclingView
                parent.horizontalScroll.selectedIndex = 0
                parent.horizontalScroll.renderTabs(districtChip.toTypedArray())
                // Clearing first keeps repeated runs from piling duplicate district names into
                // routeList.
                parent.routeList.clear()
                parent.routeList.addAll(districtChip)
                UiHelper.log("[cyc] initTab")

                (extra as () -> Unit).invoke()
            }
        }
        // Reached by every kind except 7.
        return Unit
    }

}
