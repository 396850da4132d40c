/*
 * Runs one of many click actions chosen by the integer kind given at construction, using the
 * stored position and target object. onClick casts target to the type that kind expects, so a
 * target of the wrong type fails with a ClassCastException at the cast. Most branches read the
 * item at position from the target's list and then speak it, show an action sheet, open a detail
 * view or write to the database. Other branches use position as a page index, a zoom step, a
 * digit, a rating or a bookmark limit. Kinds 15, 19 and 20 write the shared Main.newsContentZoom,
 * and several branches create a view on the activity before calling MainActivity.showView.
 */
package app.ui2

import android.graphics.Color
import util.ViewFinder
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.ShapeDrawable
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.viewpager2.widget.ViewPager2
import advertising.AdvertisingView
import app.announcement.AnnouncementView
import app.binding.PtRouteSearchDetail
import app.binding.TripleRowBinding
import app.bottommenu.RouteCctvController
import app.bottommenu.RouteDetailView
import app.bottommenu.ZoomPanelController
import app.carpark3.CarparkDetailsView
import app.carpark3.ClickListener
import app.melvoza.CyclingBookmarkAdapter
import app.home.HomeSearchView
import app.model2.AccessInfo
import app.model2.LocationLink
import app.model2.Place
import app.model2.RouteEtaState
import app.model2.RouteGroup
import app.model2.RouteStep
import app.model2.StopEta
import app.reference.ReferenceInfo
import app.settings.FeedbackView
import app.oblalio.OblaLioMyNewsView
import app.oblalio.OblaLioView
import app.ui.SpecialEffectsUtils
import app.ui3.BookmarkDialog
import app.ui3.DialogButtonClickListener
import app.ui3.GeneralDialog
import app.ui3.LongPressDialog
import app.ui3.OtherFunctionDialog
import app.ui4.HeaderController
import app.ui4.RouteSearchKeyboard
import ui.marquee.MarqueeAdapter
import app.util2.Helpers
import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.activity.StartActivity
import app.recycler.RecyclerViewUtils
import app.wayfinder.ItemData
import app.carpark2.model.MarkerInfo

/**
 * Click listener shared by several adapters and views: [kind] selects the action,
 * [position] is the clicked index (or a value passed along) and [target] the owner.
 */
class SwitchClickListener(
    val position: Int,
    val target: Any,
    val kind: Int
) : View.OnClickListener {

    /**
     * Secondary constructor taking target first and position second; it builds exactly the same
     * listener as the primary one, so call sites can pass the two in either order.
     */
    constructor(target: Any, position: Int, kind: Int) : this(position, target, kind)

    /**
     * The clicked view is not read here: every branch works only from position, target and kind,
     * which are fixed at construction, so one listener instance always repeats the same action.
     */
    override fun onClick(view: View) {
        // Only kind 6 writes to suffix. It is local, so it starts empty on every click.
        var suffix = ""
        val pos = position
        // Any kind not listed below falls to the else branch and is treated as a
        // OblaLioMyNewsView page index.
        when (kind) {
            // Removes a keyword from the search history. The item is read before removeAt, because
            // removing it first would shift the list and send the next keyword to the DELETE.
            0 -> {
                val binder = target as KeywordSearchAdapter
                val actId = pos
                val item = binder.data[actId]
                val id = item
                val fields = arrayListOf(hashMapOf(Pair('s', id)))
                // The DELETE matches by keyword text, so every history row with that keyword is
                // removed from the table, while only the clicked index is removed from the adapter
                // list.
                UiHelper.executeSql("DELETE FROM e_keywordsearch_history WHERE keyword=?", fields)
                binder.data.removeAt(actId)
                // notifyDataSetChanged rebinds every row, so the rows after the removed one get
                // their new positions again.
                binder.notifyDataSetChanged()
            }
            // Opens the car park detail screen for the clicked marker. The details view is created
            // on the activity only the first time, and later clicks reuse it.
            1 -> {
                val dialog = target as MultiTypeAdapter
                val activity = dialog.activity
                val loaded = activity.isCarparkDetailsReady()
                if (!loaded) {
                    activity.carparkDetailsView = CarparkDetailsView(activity)
                }
                val cpView = activity.getCarparkDetails()
                val cp = dialog.data[pos] as MarkerInfo
                // Passes an empty string as the second identifier argument; the marker's park id,
                // name, address, coordinates and type supply the rest.
                CarparkDetailsView.loadCarPark(
                    cpView,
                    cp.parkId,
                    "",
                    cp.carParkName,
                    cp.address,
                    cp.latitude,
                    cp.longitude,
                    // fromView keeps its default ("HomeView").
                    carParkType = cp.type
                )
                val view = activity.getCarparkDetails().getCarparkView()
                MainActivity.showView(activity, view)
            }
            // Speaks the clicked item's speech text and then logs the same text behind a tag,
            // reading the item from the list a second time for the log.
            2 -> {
                val searchAdapter = target as SearchResultP2pAdapter
                val activity = searchAdapter.activity
                val arr = searchAdapter.data
                val spk = (arr[pos] as RouteEtaState).speech
                activity.speakText(activity, spk, true, "", null)
                val log = "[tts] Click on Speaker | "
                val speech1 = (arr[pos] as RouteEtaState).speech
                SpecialEffectsUtils.logConcat(log, speech1)
            }
            // Shows a short toast with the clicked place's name. The literal 0 is
            // Toast.LENGTH_SHORT.
            3 -> {
                val nearby = target as MultiItemAdapter
                val context = nearby.context
                val arr = nearby.data
                val pColor = (arr[pos] as Place).name
                val text = "Speaker: $pColor"
                val toast = Toast.makeText(context, text, 0)
                toast.show()
            }
            // Builds a location action sheet for a stop search result. The home bookmark option is
            // offered only while fewer than 4 home locations exist. For example, with 3 home
            // bookmarks the sheet lists four options, and with 4 it lists three.
            4 -> {
                val o = target as PoiSearchAdapter
                val permOptions: ArrayList<String>
                val homeCount = UiHelper.countHomeBookmarks("LOCATION")
                if (homeCount < 4) {
                    permOptions = arrayListOf("BOOKMARK", "BOOKMARK_HOME", "STREET_VIEW", "DELETE_HISTORY")
                } else {
                    permOptions = arrayListOf("BOOKMARK", "STREET_VIEW", "DELETE_HISTORY")
                }
                // The JSON object carries the stop's label, coordinates, remark and fare text
                // under the keys that the action sheet receives together with the option list.
                val spCtx = Helpers.newJsonObject("TYPE", "QUICK_SEARCH_DIALOG")
                spCtx.put("DISPLAY_NAME", (o.items[pos] as StopEta).label)
                spCtx.put("LAT", (o.items[pos] as StopEta).lat)
                spCtx.put("LON", (o.items[pos] as StopEta).lng)
                spCtx.put("address", (o.items[pos] as StopEta).remark)
                spCtx.put("ft", (o.items[pos] as StopEta).fareText)
                val ppm = o.context.locationActionSheet()
                ppm.show(o.logTag, permOptions, spCtx)
            }
            // Always offers the home bookmark option, unlike kind 4. Only the display name comes
            // from the clicked step. The coordinates are the activity's current origin and the
            // address is empty.
            5 -> {
                val m = target as TransportListAdapter
                val permOptions = arrayListOf("BOOKMARK", "BOOKMARK_HOME", "STREET_VIEW")
                val jsn = Helpers.newJsonObject("TYPE", "ROUTE_SEARCH")
                jsn.put("DISPLAY_NAME", (m.data[pos] as RouteStep).desc)
                val a = m.context
                jsn.put("LAT", a.originLat)
                jsn.put("LON", a.originLon)
                jsn.put("address", "")
                a.locationActionSheet().show("p2PSearchAdapter", permOptions, jsn)
            }
            // Builds and shows the detail screen for a public transport route group. The detail
            // object is created once on the activity, but its layout, header and bindings are
            // rebuilt on every click.
            6 -> {
                val routeSearch = target as RouteSearchAdapter
                val activity = routeSearch.context
                val loaded = activity.ptRouteSearchDetail != null
                if (!loaded) {
                    activity.ptRouteSearchDetail = PtRouteSearchDetail(activity)
                }
                val detail = activity.getPtRouteSearchDetail()
                val group = routeSearch.routes[pos] as RouteGroup
                detail.ohNight = "homeView"
                detail.ohNightRemark = group
                // Inflates the detail layout without a parent and then looks up the two required
                // children. A missing child throws a NullPointerException whose message includes
                // the resource name.
                var inflated = (detail.inflater as LayoutInflater).inflate(R.layout.pt_route_search_detail_view, null, false)
                var id = R.id.pt_route_search_detail_content_view
                val innerView = ViewFinder.findChildViewById(inflated, id)
                if (innerView == null) {
                    val nm = inflated.resources.getResourceName(id)
                    throw NullPointerException("Missing required view with ID: $nm")
                }
                val contentSecond = innerView as LinearLayout
                id = R.id.pt_route_search_detail_header_view
                val inner = ViewFinder.findChildViewById(inflated, id)
                if (inner == null) {
                    val nm1 = inflated.resources.getResourceName(id)
                    throw NullPointerException("Missing required view with ID: $nm1")
                }
                val headerThird = inner as LinearLayout
                inflated = inflated as LinearLayout
                // Wraps the content child, the header child and the root layout so that later code
                // can reach the header row through mainLayout.
                detail.mainLayout = TripleRowBinding(contentSecond, headerThird, inflated)
                val ctx = detail.context as MainActivity
                detail.newHeaderView = HeaderController(ctx)
                val hc = detail.newHeaderView as HeaderController
                // Creates a new header controller, shows its back button, applies its colours and
                // attaches left-button action 7 with the back icon, before the labels are set.
                HeaderController.showBackButton(hc, true, 2)
                val hcStatus = detail.newHeaderView as HeaderController
                hcStatus.applyBackgroundColors()
                detail.leftListener = ClickListener(7, detail)
                val hcLeft = detail.newHeaderView as HeaderController
                val click = detail.leftListener as ClickListener
                HeaderController.configureLeftButton(hcLeft, click, R.drawable.back, false)
                val hcHeader = detail.newHeaderView as HeaderController
                val groupName = group.name
                hcHeader.setHeaderLabel(groupName)
                val companyCode = group.companyCode
                val code = companyCode
                val units = 4
                // The company label is found only when isCompanyCodeValid accepts the code.
                // markerColor must then hold an array for that code, because the !! throws if the
                // map has no entry. Element 4 of that array is the string resource used as the
                // label.
                val flag = UiHelper.isCompanyCodeValid(units, code)
                val nameArr = if (flag) {
                    val found = detail.markerColor as HashMap<*, *>
                    val a = found[code]!!
                    a as Array<Int>
                } else {
                    null
                }
                var cfaName = if (nameArr != null) ctx.getString(nameArr[units]) else ""
                // When the label equals either listed value, the route's district adds a short
                // name in parentheses. For example, district "KL" gives the label followed by "(",
                // the KL short name and ")". Any other district leaves suffix empty, so "()" is
                // appended.
                if (cfaName == "GMB" || cfaName == "小巴") {
                    val tc = group.district
                    when (tc) {
                        "HK" -> suffix = ctx.getString(R.string.district_hk_short)
                        "KL" -> suffix = ctx.getString(R.string.district_kl_short)
                        "NT" -> suffix = ctx.getString(R.string.district_nt_short)
                    }
                    suffix = RecyclerViewUtils.concat3("(", suffix, ")")
                }
                cfaName += suffix
                val hcL = detail.newHeaderView as HeaderController
                hcL.setLeftLabel(cfaName)
                val hcComp = detail.newHeaderView as HeaderController
                hcComp.setCompanyIcon(code)
                val hcT = detail.newHeaderView as HeaderController
                val titleStr = ctx.getString(R.string.route_search_bus_detail)
                // Builds a rounded title pill. The shared drawable is tinted only if it is a
                // ShapeDrawable, GradientDrawable or ColorDrawable, and any other drawable type
                // keeps its own colour.
                val colorInt = Color.parseColor("#9C8978")
                val act = hcT.activity
                val titleBg = LinearLayout(act)
                val drawable = act.getDrawable(R.drawable.shape_round_20)
                if (drawable is ShapeDrawable) {
                    drawable.paint.color = colorInt
                } else if (drawable is GradientDrawable) {
                    drawable.setColor(colorInt)
                } else if (drawable is ColorDrawable) {
                    drawable.color = colorInt
                }
                titleBg.background = drawable
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.gravity = 5
                titleBg.layoutParams = layoutParams
                titleBg.setPadding(12, 6, 12, 6)
                titleBg.orientation = LinearLayout.HORIZONTAL
                val lblText = TextView(act)
                val lp2 = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                lp2.gravity = 16
                lblText.layoutParams = lp2
                UiHelper.applyTextStyleDefaults(lblText, R.dimen.font_size_large, 18, hcT.activity, null, null, 112)
                lblText.setTypeface(null, Typeface.BOLD)
                lblText.text = titleStr
                titleBg.addView(lblText)
                // Clears the header's root layout and puts only the title pill in it, so anything
                // the controller placed there earlier is discarded.
                val hcHeaderView = hcT.binding
                (hcHeaderView.rootView as LinearLayout).removeAllViews()
                (hcHeaderView.rootView as LinearLayout).addView(titleBg)
                val mainLayout = detail.mainLayout as TripleRowBinding
                val headerRoot = mainLayout.secondRow
                val hcRoot = (detail.newHeaderView as HeaderController).getHeaderView()
                headerRoot.addView(hcRoot)
                // Selects the column keys for English or SC names and fare remarks. Any other
                // language code leaves these three fields at the values they already hold.
                if (Main.languageCode == "EN") {
                    detail.showEmeter = "LOC_START_NAMEE"
                    detail.ohDay = "LOC_END_NAMEE"
                    detail.ohDayRemark = "FARE_REMARK_E"
                } else if (Main.languageCode == "SC") {
                    detail.showEmeter = "LOC_START_NAMES"
                    detail.ohDay = "LOC_END_NAMES"
                    detail.ohDayRemark = "FARE_REMARK_S"
                }
                // Binds the routes only after the header and the column keys are set, then
                // refreshes the layout, records the action, shows the view and refreshes the menu.
                detail.bindRoutes("homeView", group)
                detail.refreshLayout()
                val rec = "recordAction [QUICK_SEARCH_POPUP_RT-routeSearchItemAdapter]"
                UiHelper.recordAction(rec)
                val viewRoot = detail.getPtRouteSearchDetailView()
                MainActivity.showView(activity, viewRoot)
                activity.refreshMenu()
            }
            // Speaks the clicked access step's direction and description joined into one text, and
            // records the click.
            7 -> {
                val hdr = target as RouteSearchWalkingAdapter
                val activity = hdr.context
                val arr = hdr.data
                val infoRec = arr[pos] as AccessInfo
                val direction = infoRec.direction
                val dsc = infoRec.desc
                val spk = Helpers.concat2(direction, dsc)
                activity.speakText(activity, spk, true, "", null)
                val rec = "Click on Speaker"
                UiHelper.recordAction(rec)
            }
            // Sets the clicked way-finder item as the destination, logs origin and destination,
            // and opens the walking route search. The route search view is created, and told it
            // came from wayFinderView, only when it does not exist yet.
            8 -> {
                val nearby = target as MultiItemAdapter
                val activity = nearby.context
                val arr = nearby.data
                val dist = arr[pos] as ItemData
                activity.destLat = dist.latitude
                activity.destLon = dist.longitude
                activity.setDestinationName(dist.name)
                UiHelper.logDebug("[way finder] o: " + activity.originName + " [" + activity.originLat + " | " + activity.originLon + "]")
                UiHelper.logDebug("[way finder] e: " + activity.destName + " [" + activity.destLat + " | " + activity.destLon + "]")
                val loadedPanel = activity.isRouteSearchViewInitialized()
                if (!loadedPanel) {
                    activity.wayFinderPanel = app.text.SharedHelpers.newRouteSearchView(activity, "<set-?>")
                    activity.getRouteSearchView().navigateFrom("wayFinderView")
                }
                // previousView is set to wayFinderView on every click, including when the view
                // already existed.
                app.text.SharedHelpers.checkedRouteSearchView(activity, "wayFinderView", "<set-?>").previousView = "wayFinderView"
                activity.getRouteSearchView().setRouteMenu("WALKING")
                val stateView = activity.getRouteSearchView().createExpandView()
                MainActivity.showView(activity, stateView)
            }
            // position is a page index here: the advertising pager jumps to that page.
            9 -> {
                val ad = target as AdvertisingView
                (ad.binding.showEmeter as ViewPager2).currentItem = pos
            }
            // Handles a marquee announcement. A URL reference opens its value outside the app. An
            // INCIDENT or NOTICE reference loads that item into the news view, passing the type in
            // lower case, for example "incident". Any other type does nothing.
            10 -> {
                val marq = target as MarqueeAdapter
                val event = marq.eventListener
                val arr = marq.data
                val typeCode = (arr[pos] as ReferenceInfo).referenceType
                val code = (arr[pos] as ReferenceInfo).referenceValue
                val conType1 = ("URL" == typeCode)
                // The event listener's target is cast to AnnouncementView before the type is
                // checked, so this cast runs for every reference type.
                val holder = event.target as AnnouncementView
                if (conType1) {
                    UiHelper.openUrlExternally(holder.activity, code)
                } else if (typeCode == "INCIDENT" || typeCode == "NOTICE") {
                    val loaded = holder.activity.isOblaLioReady()
                    val ctx = holder.activity
                    if (!loaded) {
                        ctx.oblaLioView = OblaLioView(ctx)
                    }
                    val latLngOblaLio = ctx.getOblaLioView()
                    val lower = typeCode.lowercase()
                    latLngOblaLio.loadNews("AnnouncementView", code, lower, "")
                    val trafficView = ctx.getOblaLioView().getContentView()
                    MainActivity.showView(ctx, trafficView)
                }
            }
            // position acts as the maximum number of home locations here. If the current count has
            // reached it, an alert is shown. Otherwise the dialog's data is marked as a home
            // location and passed to the add-bookmark dialog.
            11 -> {
                val lp = target as LongPressDialog
                val homeCount = UiHelper.countHomeBookmarks("LOCATION")
                if (homeCount >= pos) {
                    val msg1 = lp.activity.getString(R.string.my_bookmark_location_max)
                    val dialog2 = GeneralDialog(lp.activity)
                    val okText = lp.activity.getString(R.string.general_confirm)
                    val disp = dialog2.buildDialog(-1, msg1, -1, okText)
                    disp.show()
                } else {
                    // This changes the long-press dialog's own data object instead of a copy. Its
                    // LOC_NAME value becomes the bookmark's display name.
                    val msg = lp.data
                    msg.put("TYPE", 0)
                    msg.put("TOHOME", "Y")
                    msg.put("DISPLAY_NAME", msg.getString("LOC_NAME"))
                    // The long-press dialog is dismissed before the bookmark dialog opens.
                    lp.dialog.dismiss()
                    val dialog2 = BookmarkDialog(lp.activity, 0)
                    dialog2.showAddBookmark("LOCATION", msg)
                }
            }
            // position is the page index for the shortcut pager.
            12 -> {
                val opd = target as OtherFunctionDialog
                val vp = opd.shortCutContainer
                vp.currentItem = pos
            }
            // position is sent to the keyboard as digit text. For example, 7 becomes the input
            // "7".
            13 -> {
                val rsk = target as RouteSearchKeyboard
                rsk.onSearchInput(pos.toString())
            }
            // Opens the CCTV list for a route. position is the ROUTE_ID for both queries, and the
            // detail view's routeSeq picks the direction. Nothing happens when there is no
            // connection, apart from the recorded action.
            14 -> {
                val detail = target as RouteDetailView
                val activity = detail.activity
                UiHelper.recordAction("CLICK ON CCTV ")
                val isConnected = UiHelper.checkConnection(activity)
                if (isConnected) {
                    val loaded = activity.isRouteCctvReady()
                    val act = activity
                    if (!loaded) {
                        act.routeCctvController = RouteCctvController(act)
                    }
                    val controller = act.routeCctvController
                    controller.showCctvView("routeDetailView")
                    val cctv = act.routeCctvController
                    val routeId = detail.routeSeq
                    // The shared controller's item list is cleared before it is refilled, so
                    // reopening the list does not keep cameras from the last route.
                    cctv.cctvItems.clear()
                    val fields = arrayListOf(hashMapOf(Pair('l', pos.toString())))
                    // The column aliases end in EN, TC and SC, so a prefix such as LOC_START_
                    // followed by Main.languageCode names one column.
                    val locRows = UiHelper.queryRows(
                        "SELECT LOC_START_NAMEE LOC_START_EN, LOC_START_NAMEC LOC_START_TC, LOC_START_NAMES LOC_START_SC, LOC_END_NAMEE LOC_END_EN, LOC_END_NAMEC LOC_END_TC, LOC_END_NAMES LOC_END_SC FROM TROUTE WHERE ROUTE_ID=? LIMIT 1",
                        fields,
                        Main.transportDatabase!!
                    )
                    // LIMIT 1 means this loop runs at most once. With no matching route, origin
                    // and destination keep whatever values the controller already had.
                    val rSize = locRows.size
                    var ri = 0
                    while (ri < rSize) {
                        // routeSeq 1 uses the route's start as the origin and its end as the
                        // destination. Any other value swaps them, so routeSeq 2 takes the origin
                        // from the LOC_END_ columns.
                        if (routeId == 1) {
                            val startKey = "LOC_START_"
                            val langCode = Main.languageCode
                            cctv.origin = Helpers.queryConcat(ri, startKey, langCode, locRows)
                            val endKey = "LOC_END_"
                            val langCode2 = Main.languageCode
                            cctv.destination = Helpers.queryConcat(ri, endKey, langCode2, locRows)
                        } else {
                            val endKey = "LOC_START_"
                            val langCode2 = Main.languageCode
                            cctv.destination = Helpers.queryConcat(ri, endKey, langCode2, locRows)
                            val startKey = "LOC_END_"
                            val langCode = Main.languageCode
                            cctv.origin = Helpers.queryConcat(ri, startKey, langCode, locRows)
                        }
                        ri++
                    }
                    // The list is built in a fixed order: the origin entry 'O', then one 'I' entry
                    // per camera in CCTV_SEQ order, then the destination entry 'D'. Two cameras
                    // therefore give four entries.
                    cctv.cctvItems.add(LocationLink('O', cctv.origin))
                    val fields2 = arrayListOf(
                        hashMapOf(Pair('l', pos.toString())),
                        hashMapOf(Pair('l', routeId.toString()))
                    )
                    val cctvQuery = "SELECT A.CCTV_SEQ, A.CCTV_ID, A.ROUTE_ID, A.ROUTE_SEQ, A.ROUTE_TYPE, B.CCTV_NAMEC CCTV_NAME_TC, B.CCTV_NAMES CCTV_NAME_SC, B.CCTV_NAMEE CCTV_NAME_EN, B.URL, B.LAT, B.LNG FROM CCTV_ROUTE A, CCTV B WHERE A.CCTV_ID=B.CCTV_ID AND A.ROUTE_ID=? AND A.ROUTE_SEQ=? ORDER BY A.CCTV_SEQ"
                    val cctvRows = UiHelper.queryRows(cctvQuery, fields2, Main.transportDatabase!!)
                    val cSize = cctvRows.size
                    var ci = 0
                    while (ci < cSize) {
                        val nameKey = "CCTV_NAME_"
                        val langCode = Main.languageCode
                        val itemName = Helpers.queryConcat(ci, nameKey, langCode, cctvRows)
                        // Each camera row must have a URL, because the !! throws on a missing
                        // value. The URL is turned into an image URL for the entry.
                        val urlField = UiHelper.getResultField(ci, "URL", cctvRows)
                        val url = urlField!!
                        val imgUrl = UiHelper.getCctvImageUrl(url)
                        UiHelper.getResultField(ci, "LAT", cctvRows)!!.toDouble()
                        UiHelper.getResultField(ci, "LNG", cctvRows)!!.toDouble()
                        cctv.cctvItems.add(LocationLink(itemName, 'I', imgUrl))
                        ci++
                    }
                    cctv.cctvItems.add(LocationLink('D', cctv.destination))
                    // The title, theme and recycler are set up only after the list is complete,
                    // and then the CCTV view is shown.
                    cctv.updateTitle()
                    cctv.applyBackgroundTheme()
                    cctv.setupRecycler()
                    val routeCctvView = act.routeCctvController.getRouteCctvView()
                    MainActivity.showView(act, routeCctvView)
                }
            }
            // Stores the chosen zoom step globally and turns it into a WebView text zoom
            // percentage. Steps 0 to 4 map to 60, 80, 100, 120 and 140, and any other step gives
            // 100. For example, step 3 gives 120.
            15 -> {
                val zpc = target as ZoomPanelController
                Main.newsContentZoom = pos
                val zoom = Main.newsContentZoom
                val modStr = when (zoom) {
                    0 -> 60
                    1 -> 80
                    2 -> 100
                    3 -> 120
                    4 -> 140
                    else -> 100
                }
                val wvSettings = zpc.webSettings as WebSettings
                wvSettings.textZoom = modStr
                zpc.selectedIndex = modStr
                val key = "newsContentZoom"
                val value = Main.newsContentZoom.toString()
                // The step is saved to shared preferences, not the percentage. The panel is then
                // toggled.
                UiHelper.setSharedPreferencesString(zpc.activity, key, value)
                zpc.toggleZoomPanel()
            }
            // Asks for confirmation before deleting a cycling bookmark. Only DispatchClickListener
            // receives the adapter and the clicked position; DialogButtonClickListener gets just
            // the dialog.
            16 -> {
                val adapter = target as CyclingBookmarkAdapter
                val dialog = app.binding.GeneralDialog(adapter.activity)
                val ci = DialogButtonClickListener(dialog, 9)
                val lpd = DispatchClickListener(adapter, pos, dialog, 7)
                val bDel = adapter.activity
                val a1 = bDel.getString(R.string.general_delete_bookmark)
                val tmpStr = "context.getString(R.stri\u2026.general_delete_bookmark)"
                val del = app.text.SharedHelpers.checkedResString(a1, tmpStr, bDel, R.string.general_cancel, "context.getString(R.string.general_cancel)")
                val conf = bDel.getString(R.string.general_confirm)
                dialog.showConfirmDialog(a1, "", del, conf, ci, lpd, false)
            }
            // position is the page index for the home search pager.
            17 -> {
                val hsv = target as HomeSearchView
                (hsv.mainLayout.pager).currentItem = pos
            }
            // position is passed straight through as the feedback rating.
            18 -> {
                val fb = target as FeedbackView
                fb.setRating(pos)
            }
            // Uses the same step-to-percentage mapping as kind 15, but applies it to the start
            // activity's WebView settings and zoomPercent before saving the step and updating the
            // indicators.
            19 -> {
                val si = StartActivity.START_INDEX
                val act = target as StartActivity
                Main.newsContentZoom = pos
                val zoom = Main.newsContentZoom
                val modStr = when (zoom) {
                    0 -> 60
                    1 -> 80
                    2 -> 100
                    3 -> 120
                    4 -> 140
                    else -> 100
                }
                val wvSettings = act.webSettings
                wvSettings.textZoom = modStr
                act.zoomPercent = modStr
                val key = "newsContentZoom"
                val value = Main.newsContentZoom.toString()
                UiHelper.setSharedPreferencesString(act, key, value)
                act.toggleCircleIndicators()
            }
            // Only the global zoom step is set here. The news view then reads it when it applies
            // the text zoom and updates its controls.
            20 -> {
                val tnv = target as OblaLioView
                Main.newsContentZoom = pos
                tnv.applyTextZoom()
                tnv.updateZoomControls()
            }
            // Calls updateSilentPeriod with the mode character 'R' and the clicked position, then
            // logs the position.
            21 -> {
                val zpc = target as ZoomPanelController
                val silentView = zpc.activity.getOblaLioMyNewsView()
                silentView.updateSilentPeriod('R', pos)
                val msg = "SILENT REMOVE ITEM AT "
                app.text.SharedHelpers.logInt(pos, msg)
            }
            else -> {
                // Catches every kind not handled above, so a wrong kind with any other target
                // fails at this cast.
                val tnmv = target as OblaLioMyNewsView
                tnmv.showPage(pos)
            }
        }
    }


}
