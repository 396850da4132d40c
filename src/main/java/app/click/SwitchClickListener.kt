/*
 * Routes clicks for many unrelated screens through one listener. Each instance carries an integer
 * kind that picks a branch of onClick, plus two untyped slots, target and payload, which that
 * branch casts to the types it expects. A wrong pairing of kind and arguments only fails when the
 * view is clicked, with a ClassCastException, not when the listener is built. Most branches
 * forward to a callback or open a URL. The larger ones toggle bookmark edit modes, recentre the
 * map on the current fix, or build and fill the route-stop push setting screen from database rows,
 * sharing state through the Main and MainActivity statics and the activity objects reached through
 * the casts.
 */
package app.click

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.binding.OblaLioContentBinding
import app.bookmark2.BookmarkAdapter
import app.ui2.MultiCallback
import app.carpark3.CarParkWebViewClient
import app.carpark3.CarparkDetailsView
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.bottommenu.MtrEtaView
import app.bottommenu.RouteCctvController
import app.bottommenu.ZoomPanelController
import app.cycling.CycleCallback
import app.binding.GeneralDialog
import app.ui3.LongPressDialog
import webcast.ResponseHandler
import app.home.BookmarkTouchCallback
import app.home.HomeSearchView
import app.home.HomeView
import app.home.ShortCutPagerAdapter
import app.cyclepoi.BookmarkItem
import kotlin.jvm.internal.Ref
import app.map2.MapOverlayController
import app.map2.MapTileUtils
import app.model2.AccessInfo
import app.route.MtrRoute
import app.parking.NearbyTypeDialog
import org.json.JSONArray
import org.json.JSONObject
import app.ui4.HeaderController
import app.ui4.MapFabPanel
import app.ui4.RouteSearchItemBinder
import app.ui4.RouteSearchKeyboard
import app.bookmark3.RouteStopPushClickListener
import app.bookmark3.RouteStopPushSettingView
import app.routesearch.RouteSearchPanel
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import app.stop.TaxiStop
import app.refresh.TrafficDialogs
import app.util2.Helpers
import app.util2.UiHelper
import views.General2ButtonsDialog

/**
 * kind selects the branch. Values 0 to 28 have their own branches, and any other value falls to
 * the last one, which expects a RouteSearchPanel and a JSONArray. target and payload are held as
 * given and read once per click.
 */
class SwitchClickListener(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : View.OnClickListener {

    /**
     * Fixes kind to 28, so a click runs the function and then closes the dialog.
     */
    constructor(function: Function0<*>, dialog: NearbyTypeDialog) : this(28, function, dialog)

    /**
     * The clicked view is used only by kind 27, which passes it on to the wrapped listener. Every
     * other branch works only on target and payload.
     */
    override fun onClick(view: View) {
        val p1 = target
        val p2 = payload
        when (kind) {
            0 -> {
                // Kinds 0, 4, 12, 13 and 14 only forward the payload to the callback held in
                // target, and do nothing after it.
                val f_ = p1 as MultiCallback
                val p_ = p2 as RouteStopInfo
                f_.invoke(p_)
            }
            1 -> {
                val b_ = p1 as String
                val o_ = p2 as MapOverlayController
                // The point used throughout this branch is the map centre minus the tile offsets.
                // The same subtraction is repeated below, so the logged point and the LAT and LON
                // sent to the dialog always match.
                UiHelper.logDebug("[lpd] map on click lat:${MainActivity.mapCenterLat - MapTileUtils.latOffset} | lon:${MainActivity.mapCenterLon - MapTileUtils.lngOffset} | ${b_}")
                // Only these two tags open the long-press dialog. Any other tag logs the point and
                // stops.
                if(b_ == "homeView" || b_ == "cyclingView") {
                    // isMapClickLocked works as a debounce. It is set before the dialog opens and
                    // cleared one second later, so a second tap within that second does nothing.
                    if(!Main.isMapClickLocked){
                        Main.isMapClickLocked = true
                        val s_ = LongPressDialog(o_.context as MainActivity)
                        // The returned triple gives a flag for whether the point lies in a
                        // district, then that district's mid and name.
                        val pt_ = UiHelper.findPtiRegion(o_.context as MainActivity,MainActivity.mapCenterLat - MapTileUtils.latOffset,MainActivity.mapCenterLon - MapTileUtils.lngOffset)
                        val lpdDistrictBool = pt_.first
                        val lpdDistrictMid = pt_.second
                        val lpdDistrictName = pt_.third
                        val lpdInfo = JSONObject()
                        // Taps from the home map are typed CLICK_HOME_MAP, and taps from the
                        // cycling view become CYCLING_MARKER.
                        var lpdInfoType = "CLICK_HOME_MAP"
                        if(b_ == "cyclingView") {
                            lpdInfoType = "CYCLING_MARKER"
                        }
                        lpdInfo.put("LAT",MainActivity.mapCenterLat - MapTileUtils.latOffset)
                        lpdInfo.put("LON",MainActivity.mapCenterLon - MapTileUtils.lngOffset)
                        lpdInfo.put("TYPE",lpdInfoType)
                        // mid and name are written only when a district matched, so readers of
                        // lpdInfo must treat them as optional.
                        if(lpdDistrictBool) {
                            lpdInfo.put("mid",lpdDistrictMid)
                            lpdInfo.put("name",lpdDistrictName)
                        }
                        // A district match adds PTI as a sixth option. Without one the dialog gets
                        // the same first five options.
                        s_.showDialog(
                            b_,
                            if(lpdDistrictBool) arrayListOf("ROUTE_SEARCH","SET_ORIGIN","BOOKMARK","STREET_VIEW","MAP_LOC","PTI")
                            else arrayListOf("ROUTE_SEARCH","SET_ORIGIN","BOOKMARK","STREET_VIEW","MAP_LOC"),
                            lpdInfo
                        )
                        // The unlock is posted regardless of what the dialog does, so the lock
                        // always ends after 1000 ms.
                        Handler(Looper.getMainLooper()).postDelayed({ Main.isMapClickLocked = false }, 1000)
                    }
                }
            }
            2 -> {
                // The ObjectRef is a holder shared with the caller, so the URL written here stays
                // visible to it after the click. For a language code other than EN, TC or SC, the
                // element keeps whatever the caller left in it.
                val hkoURL = p1 as Ref.ObjectRef<String?>
                val o_ = p2 as MainActivity
                when (Main.languageCode) {
                    "EN" -> hkoURL.element = UiHelper.getRouteSetting(1,"HKO_URL")
                    "TC" -> hkoURL.element = UiHelper.getRouteSetting(2,"HKO_URL")
                    "SC" -> hkoURL.element = UiHelper.getRouteSetting(3,"HKO_URL")
                }
                UiHelper.logDebug("HKO URL >>>> ${hkoURL.element}")
                val intent = Intent(Intent.ACTION_VIEW)
                // The ACTION_VIEW intent lets the system pick an app that can open the URL.
                intent.data = Uri.parse(hkoURL.element)
                o_.startActivity(intent)
            }
            3 -> {
                val b_ = p1 as CarparkDetailsView
                val x_ = p2 as String
                // Vacancy data is fetched first. The header WebView then loads the detail page for
                // the same id.
                b_.fetchVacancy(x_)
                var url = (b_.mainLayout.headerView as WebView)
                // The query carries the id, the current language and a token made fresh on each
                // click. For example, id 123 with language EN gives
                // individual_id=123&lang=EN&syscode= followed by the token.
                url.loadUrl(Main.vacancyUrl + "td/getcarparkdetail_html_ori_v3.php?" + "individual_id=" + x_ + "&lang=" + Main.languageCode + "&syscode=" + UiHelper.createRequestToken())
                // The client is attached to the same header WebView that was just told to load the
                // page.
                val carParkWebviewClient = CarParkWebViewClient(b_, 0)
                (b_.mainLayout.headerView as WebView).setWebViewClient(carParkWebviewClient)
            }
            4 -> {
                val f_ = p1 as ResponseHandler
                val s_ = p2 as TaxiStop
                f_.invoke(s_)
            }
            5 -> {
                val f_ = p1 as Function1<String, Unit>
                val s_ = p2 as String
                f_.invoke(s_)
                // The shared dialog in TrafficDialogs is marked not shown before it is dismissed,
                // so code that checks the flag sees it closed.
                val bookmarkDialog = TrafficDialogs.dialog
                bookmarkDialog.shown = false
                bookmarkDialog.dialog.dismiss()
            }
            6 -> {
                val w_ = p1 as RouteSearchItemBinder
                val a_ = p2 as AccessInfo
                // Description and distance are joined with no separator. For example, desc "Exit
                // A" and distance 50 are spoken as "Exit A50".
                StringBuilder().apply {
                    append(a_.desc)
                    append(a_.distance)
                }.toString().let { w_.activity.speak(w_.activity, it, true, "",null) }
            }
            7 -> {
                val m_ = p1 as MapFabPanel
                val o_ = p2 as MapOverlayController
                // Without a location fix this branch does nothing at all.
                if (m_.activity.currentLocation != null) {
                    val currentA_ = m_.activity
                    currentA_.currentLocation?.apply{
                        // Clamping returns the fix unchanged only when it already lies within the
                        // map bounds. Only then is the map recentred at zoom 16 and markers
                        // reloaded; a fix outside the bounds leaves the map where it is.
                        val clamped = MapTileUtils.clampToMapBounds(latitude, longitude)
                        if (clamped.first == currentA_.currentLocation!!.latitude &&
                            clamped.second == currentA_.currentLocation!!.longitude) {
                            MainActivity.mapCenterLat = currentA_.currentLocation!!.latitude
                            MainActivity.mapCenterLon = currentA_.currentLocation!!.longitude
                            // The static zoom is set here so that the overlay refresh below uses
                            // 16 after a recentre.
                            MainActivity.mapZoomLevel = 16
                            val lat = currentA_.currentLocation!!.latitude
                            val lon = currentA_.currentLocation!!.longitude
                            o_.centerMapAtZoom(currentA_.currentLocation!!.latitude, currentA_.currentLocation!!.longitude, 16)
                            o_.updateCurrentLocationView()
                            o_.loadMarkersFromServer(o_,true, "homeView")
                        }
                    }
                    // Runs whenever a fix exists, recentred or not, at whatever zoom the static
                    // holds at that moment.
                    o_.updateOverlays(o_, MainActivity.mapZoomLevel, "routeSearchView")
                }
            }
            8 -> {
                val k_ = p1 as RouteSearchKeyboard
                val x_ = p2 as String
                // Passes this key's string to the keyboard's input handler.
                k_.onSearchInput(x_)
            }
            9 -> {
                val m_ = p1 as ZoomPanelController
                val u_ = p2 as String
                (((m_.panelBinding as OblaLioContentBinding).webviewContainer as FrameLayout).getChildAt(0) as WebView).loadUrl(u_)
            }
            10 -> {
                val u_ = p1 as String
                val m_ = p2 as MtrEtaView
                // Same helper as kind 16, but the order is reversed: the URL is in target and the
                // view supplying the context is in payload.
                UiHelper.openUrlExternally(m_.context, u_)
            }
            11 -> {
                val i_ = p1 as JSONObject
                val b_ = p2 as BookmarkAdapter
                // The limit applies only to a bookmark with no push slot yet, that is PUSHAUX of
                // -1. With two such home bookmarks, PUSHAUX -1 shows the limit message, while
                // PUSHAUX 3 still opens the settings.
                if(UiHelper.countHomeBookmarks("ROUTE_STOP_ETAPUSH") >= 2 && i_.has("PUSHAUX") && i_.getInt("PUSHAUX") == -1) {
                    val s_ = b_.activity.getString(R.string.setting_route_stop_push_setting_limit)
                    val c_ = GeneralDialog(b_.activity)
                    // A dialog with the limit message and a single confirm label.
                    val c2_ = c_.buildDialog(-1,s_,-1,b_.activity.getString(R.string.general_confirm))
                    c2_.show()
                } else {
                    // The setting view is built and wired only once, on first use
                    if(!b_.activity.isRouteStopPushSettingViewInitialized()) {
                        // Stored on the activity, so later clicks reuse this view and skip the
                        // setup block.
                        b_.activity.routeStopPushSettingView = RouteStopPushSettingView(b_.activity)
                        val wL_  = arrayOfNulls<LinearLayout>(3)
                        val wR_  = arrayOfNulls<LinearLayout>(3)
                        val routeStopPushSettingIncludeObject = b_.activity.routeStopPushSettingView
                        // The header is reset before the back button is wired to
                        // RouteStopPushClickListener kind 0.
                        HeaderController.resetHeaderLayout(routeStopPushSettingIncludeObject.settingHelper)
                        routeStopPushSettingIncludeObject.settingHelper.setLeftButton(RouteStopPushClickListener(routeStopPushSettingIncludeObject,0), R.drawable.back, false, true, 81)
                        val routeRowObject = routeStopPushSettingIncludeObject.settingHelper.binding
                        // Two of the right column's three rows start hidden, and zoomC1View keeps
                        // its own visibility.
                        routeRowObject.zoomC2View.visibility = View.GONE
                        routeRowObject.zoomS1View.visibility = View.GONE
                        wR_[0] = routeRowObject.zoomC2View
                        wR_[1] = routeRowObject.zoomS1View
                        wR_[2] = routeRowObject.zoomC1View
                        // The lists hold the same view objects as the arrays, so changing
                        // visibility through them changes the real rows.
                        val wLL = arrayListOf(*wR_)
                        wL_[0] = routeRowObject.zoomSpareView
                        wL_[1] = routeRowObject.zoomView
                        wL_[2] = routeRowObject.zoomHView
                        val wLM = arrayListOf(*wL_)
                        var wLC = 0
                        var wRC = 0
                        // Only VISIBLE rows are counted. INVISIBLE and GONE rows are both left
                        // out.
                        for (indexM in 0..wLM.size - 1) {
                            if (wLM[indexM]!!.visibility == View.VISIBLE) wLC++
                        }
                        for (indexM in 0..wLL.size - 1) {
                            if (wLL[indexM]!!.visibility == View.VISIBLE) wRC++
                        }
                        // Pad the shorter column with invisible rows so both columns line up
                        if (wLC > wRC) {
                            // For example, 3 visible on the left and 1 on the right gives countD
                            // 2, so the first two GONE rows on the right become INVISIBLE.
                            // INVISIBLE rows keep their space, unlike GONE ones.
                            var countD = wLC - wRC
                            for (indexM in 0..wLL.size - 1) {
                                if (countD > 0) {
                                    if (wLL[indexM]!!.visibility == View.GONE) {
                                        wLL[indexM]!!.visibility = View.INVISIBLE
                                        countD--
                                    }
                                }
                            }
                        } else if (wRC > wLC) {
                            var countD = wRC - wLC
                            for (indexM in 0..wLM.size - 1) {
                                if (countD > 0) {
                                    if (wLM[indexM]!!.visibility == View.GONE) {
                                        wLM[indexM]!!.visibility = View.INVISIBLE
                                        countD--
                                    }
                                }
                            }
                        }
                        routeRowObject.zoom0Label.gravity = Gravity.CENTER
                        val rootView = LinearLayout(routeStopPushSettingIncludeObject.activity)
                        // The helper's content is an empty LinearLayout, so only its header is
                        // placed on screen.
                        routeStopPushSettingIncludeObject.settingHelper.setContentView(rootView)
                        // Old header children are removed first, so exactly one header view sits
                        // in the container.
                        routeStopPushSettingIncludeObject.mainLayout.routeStopPushSettingHeaderView.removeAllViews()
                        routeStopPushSettingIncludeObject.mainLayout.routeStopPushSettingHeaderView.addView(routeStopPushSettingIncludeObject.settingHelper.getHeaderView())
                        // Time values 1 and 2 get listener kinds 1 and 2. Buttons 1, 3 and 2 get
                        // kinds 3, 4 and 5 in that order.
                        routeStopPushSettingIncludeObject.mainLayout.routeStopPushSettingTimeValue1.setOnClickListener(RouteStopPushClickListener(routeStopPushSettingIncludeObject,1))
                        routeStopPushSettingIncludeObject.mainLayout.routeStopPushSettingTimeValue2.setOnClickListener((RouteStopPushClickListener(routeStopPushSettingIncludeObject,2)))
                        routeStopPushSettingIncludeObject.mainLayout.routeStopPushSettingButton1.setOnClickListener((RouteStopPushClickListener(routeStopPushSettingIncludeObject,3)))
                        routeStopPushSettingIncludeObject.mainLayout.routeStopPushSettingButton3.setOnClickListener((RouteStopPushClickListener(routeStopPushSettingIncludeObject,4)))
                        routeStopPushSettingIncludeObject.mainLayout.routeStopPushSettingButton2.setOnClickListener((RouteStopPushClickListener(routeStopPushSettingIncludeObject,5)))
                        // Labels and styling are applied once, after every listener is wired.
                        routeStopPushSettingIncludeObject.bindLabels()
                        routeStopPushSettingIncludeObject.styleViews()
                    }
                    // From here the code runs on every opening, with a record built from the
                    // bookmark. AUX is PUSHAUX when present, otherwise -1.
                    val bookmarkJSONObject = JSONObject()
                    if(i_.has("PUSHAUX")) bookmarkJSONObject.put("AUX",i_.getInt("PUSHAUX")) else bookmarkJSONObject.put("AUX",-1)
                    // copyJsonField receives the record together with the ROUTE_ID and FR_STOP_ID
                    // keys. The getString calls below read both keys from the record, and no other
                    // line here puts them.
                    bookmarkJSONObject.put("COMPANY_CODE",Helpers.copyJsonField(i_,"ROUTE_ID",bookmarkJSONObject,"ROUTE_ID","COMPANY_CODE"))
                    bookmarkJSONObject.put("FR_STOP_SEQ",Helpers.copyJsonField(i_,"FROM_STOP_ID",bookmarkJSONObject,"FR_STOP_ID","FROM_STOP_SEQ"))
                    // getString throws JSONException if the bookmark has no ROUTE_SEQ.
                    bookmarkJSONObject.put("ROUTE_SEQ",i_.getString("ROUTE_SEQ"))
                    UiHelper.logDebug(">>>> ROUTE_STOP PUSH FROM BOOKMARK=${bookmarkJSONObject}")
                    val routeStopPushVerified = b_.activity.routeStopPushSettingView
                    // The view is reused across bookmarks, so days, times and both button rows are
                    // reset before this bookmark's values load.
                    routeStopPushVerified.selectedDays1.clear()
                    routeStopPushVerified.selectedDays2.clear()
                    routeStopPushVerified.time1 = "-"
                    routeStopPushVerified.time2 = "-"
                    routeStopPushVerified.mainLayout.routeStopPushSettingButtonView1.visibility = View.GONE
                    routeStopPushVerified.mainLayout.routeStopPushSettingButtonView2.visibility = View.GONE
                    routeStopPushVerified.routeId = bookmarkJSONObject.getInt("AUX")
                    val routeCode = bookmarkJSONObject.getString("ROUTE_ID")
                    val companyId = bookmarkJSONObject.getString("COMPANY_CODE")
                    val directionCode = bookmarkJSONObject.getString("ROUTE_SEQ")
                    val startStopCode = bookmarkJSONObject.getString("FR_STOP_ID")
                    val startStopSeq = bookmarkJSONObject.getString("FR_STOP_SEQ")
                    // Five fields joined by "||". For example, route 1A, company X, sequence 1,
                    // stop S01 and stop sequence 3 give "1A||X||1||S01||3".
                    routeStopPushVerified.stopCode = "${routeCode}||${companyId}||${directionCode}||${startStopCode}||${startStopSeq}"
                    // A routeId other than -1 means the bookmark already has a slot. Its two
                    // schedules live under AUX*10+1 and AUX*10+2, so AUX 3 gives 31 and 32.
                    if(routeStopPushVerified.routeId != -1){
                        routeStopPushVerified.slotId1 = (bookmarkJSONObject.getInt("AUX") * 10) + 1
                        routeStopPushVerified.slotId2 = (bookmarkJSONObject.getInt("AUX") * 10) + 2
                        // days
                        val periodResult1 = UiHelper.executeSql("SELECT * FROM mynews WHERE type='ETAPERIOD' AND aux=? ORDER BY code", arrayListOf(hashMapOf('l' to routeStopPushVerified.slotId1.toString())))
                        for (index in 0..periodResult1.size - 1) {
                            val eachValue = UiHelper.getResultField(index,"code",periodResult1)!!
                            routeStopPushVerified.selectedDays1.add(eachValue.toInt())
                        }
                        // time
                        val timeResult1 = UiHelper.executeSql("SELECT * FROM mynews WHERE type='ETATIME' AND aux=? LIMIT 1", arrayListOf(hashMapOf('l' to routeStopPushVerified.slotId1.toString())))
                        if(timeResult1.size > 0) {
                            val dbValue = UiHelper.getResultField(0,"code",timeResult1)!!
                            routeStopPushVerified.time1 = dbValue
                        }
                        // days
                        val periodResult2 = UiHelper.executeSql("SELECT * FROM mynews WHERE type='ETAPERIOD' AND aux=? ORDER BY code", arrayListOf(hashMapOf('l' to routeStopPushVerified.slotId2.toString())))
                        for (index in 0..periodResult2.size - 1) {
                            val eachValue = UiHelper.getResultField(index,"code",periodResult2)!!
                            routeStopPushVerified.selectedDays2.add(eachValue.toInt())
                        }
                        // time
                        val timeResult2 = UiHelper.executeSql("SELECT * FROM mynews WHERE type='ETATIME' AND aux=? LIMIT 1", arrayListOf(hashMapOf('l' to routeStopPushVerified.slotId2.toString())))
                        if(timeResult2.size > 0) {
                            val dbValue = UiHelper.getResultField(0,"code",timeResult2)!!
                            routeStopPushVerified.time2 = dbValue
                        }
                        // An existing slot shows the first button row. A new slot shows the second
                        // row instead.
                        routeStopPushVerified.mainLayout.routeStopPushSettingButtonView1.visibility = View.VISIBLE
                    }else {
                        // A new slot number is one more than the count of ETAPUSH rows. For
                        // example, 2 rows give 3, with slots 31 and 32.
                        val periodResult = UiHelper.executeSql("SELECT COUNT(*) CNT FROM mynews WHERE type='ETAPUSH'", null)
                        val nearestSlotSeq = UiHelper.getResultField(0,"CNT",periodResult)!!.toInt() + 1
                        routeStopPushVerified.routeId = nearestSlotSeq
                        routeStopPushVerified.slotId1 = (nearestSlotSeq * 10) + 1
                        routeStopPushVerified.slotId2 = (nearestSlotSeq * 10) + 2
                        routeStopPushVerified.mainLayout.routeStopPushSettingButtonView2.visibility = View.VISIBLE
                    }
                    // Chips are drawn only after days, times and slot ids are all set, and then
                    // the screen is shown.
                    routeStopPushVerified.renderChips()
                    MainActivity.showContentView(b_.activity,b_.activity.routeStopPushSettingView.getRootView())
                }
            }
            12 -> {
                // Kinds 12 and 13 both carry an MtrRoute but differ in the callback type.
                val f_ = p1 as ResponseHandler
                val m_ = p2 as MtrRoute
                f_.invoke(m_)
            }
            13 -> {
                val f_ = p1 as MultiCallback
                val m_ = p2 as MtrRoute
                f_.invoke(m_)
            }
            14 -> {
                val f_ = p1 as CycleCallback
                val b_ = p2 as BookmarkItem
                f_.invoke(b_)
            }
            15 -> {
                // The dialog is dismissed before the store page opens in a new task.
                val d_ = p1 as General2ButtonsDialog
                val a_ = p2 as MainActivity
                d_.dismiss()
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.data = Uri.parse("market://details?id=com.example.parkingapp")
                a_.startActivity(intent)
            }
            16 -> {
                // Opens the payload URL through the shared helper, using target as the context.
                val a_ = p1 as Context
                val u_ = p2 as String
                UiHelper.openUrlExternally(a_, u_)
            }
            17 -> {
                val h_ = p1 as HomeSearchView
                val b_ = p2 as BookmarkTouchCallback
                // Toggles route-stop edit mode. swipeMode becomes 1 while editing and 0 otherwise,
                // each item's data gets the new isEditable flag, and the whole adapter is rebound.
                // Kinds 18 to 21 repeat this for routes, locations, car parks and point-to-point
                // searches, each with its own flag, button and adapter.
                UiHelper.logDebug("etaRequest [hsv] edit btn " + h_.isRouteStopEditable)
                h_.isRouteStopEditable = !h_.isRouteStopEditable
                h_.updateEditButton(h_.mainLayout.homeSearchRouteStopBookmarkEditBtn, h_.isRouteStopEditable)
                b_.swipeMode = if (h_.isRouteStopEditable) 1 else 0
                for (i in 0 until h_.routeStopList.size) {
                    h_.routeStopList[i].data.put(
                        "isEditable",
                        h_.isRouteStopEditable
                    )
                }
                h_.getNewRouteStopAdapter().notifyDataSetChanged()
            }
            18 -> {
                val h_ = p1 as HomeSearchView
                val b_ = p2 as BookmarkTouchCallback
                // Same toggle for route bookmarks.
                h_.isRouteEditable = !h_.isRouteEditable
                h_.updateEditButton(h_.mainLayout.homeSearchRouteBookmarkEditBtn, h_.isRouteEditable)
                b_.swipeMode = if (h_.isRouteEditable) 1 else 0
                for (i in 0 until h_.routeList.size) {
                    h_.routeList[i].data.put("isEditable", h_.isRouteEditable)
                }
                h_.getRouteAdapter().notifyDataSetChanged()
            }
            19 -> {
                val h_ = p1 as HomeSearchView
                val b_ = p2 as BookmarkTouchCallback
                // Same toggle for location bookmarks.
                h_.isLocationEditable = !h_.isLocationEditable
                h_.updateEditButton(h_.mainLayout.homeSearchRouteLocationEditBtn, h_.isLocationEditable)
                b_.swipeMode = if (h_.isLocationEditable) 1 else 0
                for (i in 0 until h_.locationList.size) {
                    h_.locationList[i].data.put(
                        "isEditable",
                        h_.isLocationEditable
                    )
                }
                h_.getLocationAdapter().notifyDataSetChanged()
            }
            20 -> {
                val h_ = p1 as HomeSearchView
                val b_ = p2 as BookmarkTouchCallback
                // Same toggle for car park bookmarks. The log line below runs once per item.
                h_.isCarparkEditable = !h_.isCarparkEditable
                h_.updateEditButton(h_.mainLayout.homeSearchRouteCarparkBookmarkEditBtn, h_.isCarparkEditable)
                b_.swipeMode = if (h_.isCarparkEditable) 1 else 0
                for (i in 0 until h_.carParkList.size) {
                    UiHelper.logDebug("carparkBookmarkEditable = " + h_.isCarparkEditable)
                    h_.carParkList[i].data.put("isEditable", h_.isCarparkEditable)
                }
                h_.getNewCarParkAdapter().notifyDataSetChanged()
            }
            21 -> {
                val h_ = p1 as HomeSearchView
                val b_ = p2 as BookmarkTouchCallback
                // Same toggle for point-to-point bookmarks, stored in routeSearchList.
                h_.isP2pEditable = !h_.isP2pEditable
                h_.updateEditButton(h_.mainLayout.homeSearchRouteP2pBookmarkEditBtn, h_.isP2pEditable)
                b_.swipeMode = if (h_.isP2pEditable) 1 else 0
                for (i in 0 until h_.routeSearchList.size) {
                    h_.routeSearchList[i].data.put("isEditable", h_.isP2pEditable)
                }
                h_.getNewRouteSearchAdapter().notifyDataSetChanged()
            }
            22 -> {
                val h_ = p1 as HomeSearchView
                val m_ = p2 as String
                // isInitialized acts as the expanded flag for the news list. True shows the list
                // with the collapse icon, and false hides it with the expand icon. Either way,
                // "@%" in the spoken label is replaced with the payload text.
                h_.isInitialized = !h_.isInitialized
                if (h_.isInitialized) {
                    h_.mainLayout.apply {
                        newsRecyclerView.visibility = View.VISIBLE
                        refreshButton.setBackgroundResource(R.drawable.list_collapse_btn)
                        refreshButton.contentDescription =
                            h_.activity.getString(R.string.talkback_click_to_reduce)
                                .replace("@%", m_)
                    }
                    // After 100 ms the banner height is updated and the list scrolls to the
                    // current banner index.
                    Handler(Looper.getMainLooper()).postDelayed({
                        h_.updateBannerHeight(false)
                        h_.autoScrollNewsRecyclerView(h_.currentBannerIndex, true)
                    }, 100)
                } else {
                    h_.mainLayout.apply {
                        newsRecyclerView.visibility = View.GONE
                        refreshButton.setBackgroundResource(R.drawable.list_expand_btn)
                        refreshButton.contentDescription =
                            h_.activity.getString(R.string.talkback_click_to_expand)
                                .replace("@%", m_)
                    }
                }
            }
            23 -> {
                val h_ = p1 as HomeView
                val m_ = p2 as MapOverlayController
                // Follows kind 7, but draws the fix through addPathPoints with the tile offsets
                // added back. The map statics keep the raw fix.
                if (h_.activity.currentLocation != null) {
                    h_.activity.currentLocation?.apply{
                        val clamped = MapTileUtils.clampToMapBounds(latitude,longitude)
                        if (clamped.first == h_.activity.currentLocation!!.latitude &&
                            clamped.second == h_.activity.currentLocation!!.longitude) {
                            MainActivity.mapCenterLat = h_.activity.currentLocation!!.latitude
                            MainActivity.mapCenterLon = h_.activity.currentLocation!!.longitude
                            MainActivity.mapZoomLevel = 16
                            val lat = h_.activity.currentLocation!!.latitude
                            val lon = h_.activity.currentLocation!!.longitude
                            m_.mapView.addPathPoints(h_.activity.currentLocation!!.latitude + MapTileUtils.latOffset, h_.activity.currentLocation!!.longitude + MapTileUtils.lngOffset, 0)
                            m_.updateCurrentLocationView()
                            m_.loadMarkersFromServer(m_,true, "homeView")
                        }
                    }
                    // Runs whenever a fix exists, tagged homeView, at the current static zoom.
                    m_.updateOverlays(m_,MainActivity.mapZoomLevel,"homeView")
                }
            }
            24 -> {
                val h_ = p1 as HomeView
                val i_ = p2 as ImageView
                val halfPanelHeight = h_.halfPanelLayoutParams.height
                val fullPanelHeight = h_.fullPanelLayoutParams.height
                val fullScreenHeight = h_.fullScreenLayoutParams.height
                // The panel state comes from Main.dataVersion. 0 sets full-panel height and state
                // 1, 1 sets full-screen height and state 2, and 2 returns to full-panel height and
                // state 1. Any other value changes nothing.
                when (Main.dataVersion) {
                    0 -> {
                        h_.panelLayoutParams.height = fullPanelHeight
                        i_.setImageDrawable(h_.activity.getDrawable(R.drawable.drag_handler_normal_1))
                        // "@%" is replaced with an empty string, and the button word is appended
                        // to the spoken label.
                        i_.contentDescription =
                            h_.activity.getString(R.string.talkback_click_to_expand).replace(
                                "@%",
                                ""
                            ) + h_.activity.getString(R.string.talkback_button)
                        h_.setExpandState(1)
                    }

                    1 -> {
                        h_.panelLayoutParams.height = fullScreenHeight
                        i_.setImageDrawable(h_.activity.getDrawable(R.drawable.drag_handler_down_2))
                        i_.contentDescription =
                            h_.activity.getString(R.string.talkback_click_to_expand).replace(
                                "@%",
                                ""
                            ) + h_.activity.getString(R.string.talkback_button)
                        h_.setExpandState(2)
                    }

                    2 -> {
                        h_.panelLayoutParams.height = fullPanelHeight
                        i_.setImageDrawable(h_.activity.getDrawable(R.drawable.drag_handler_normal_1))
                        i_.contentDescription =
                            h_.activity.getString(R.string.talkback_click_to_reduce).replace(
                                "@%",
                                ""
                            ) + h_.activity.getString(R.string.talkback_button)
                        h_.setExpandState(1)
                    }

                }
            }
            25 -> {
                // The URL is in target and the HomeView is in payload. Its activity starts the
                // view intent.
                val h_ = p2 as HomeView
                val u_ = p1 as String
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(u_)
                h_.activity.startActivity(intent)
            }
            26 -> {
                val s_ = p1 as ShortCutPagerAdapter
                val d_ = p2 as JSONObject
                // Home is shown first, then the shortcut's JSON is acted on.
                s_.activity.showHome()
                UiHelper.handleShortcut(s_.activity, d_)
            }
            27 -> {
                val s_ = p1 as Snackbar
                val l_ = p2 as View.OnClickListener
                // The wrapped listener runs with the same view before the snackbar is dismissed.
                l_.onClick(view)
                // protected in the library: by reflection
                BaseTransientBottomBar::class.java.getDeclaredMethod("dispatchDismiss", Int::class.javaPrimitiveType).apply { isAccessible = true }.invoke(s_, 1)
            }
            28 -> {
                val o_ = p1 as Function0<*>
                val n_ = p2 as NearbyTypeDialog
                // The callback runs before the dialog closes.
                o_.invoke()
                n_.dialog.dismiss()
            }
            else -> {
                // Handles every kind outside 0 to 28.
                val r_ = p1 as RouteSearchPanel
                val c_ = p2 as JSONArray
                // The CCTV controller is created and shown once, then reused on later clicks.
                if(!r_.activity.isRouteCctvControllerInitialized()) {
                    r_.activity.routeCctvController = RouteCctvController(r_.activity)
                    r_.activity.routeCctvController.showCctvView("routeSearchContentViewNew")
                }
                // Every click reloads the cameras for the current origin and destination from the
                // payload array before the view is shown.
                r_.activity.routeCctvController.loadCctvData("routeSearchContentViewNew", r_.activity.routeSearchOrigin, r_.activity.routeSearchDestination, c_)
                MainActivity.showContentView(r_.activity,r_.activity.routeCctvController.getRouteCctvView())
            }
        }
    }
}
