/*
 * Fills one inflated layout with the detail of a route: trip time and fare, origin and
 * destination, up to three transport legs (each with icon, name and optional link, headway and
 * info buttons), the walks between them and to the destination, and collapsible stop lists.
 * bindRouteDetail is the entry point. It hides every optional piece, shows the ones the data calls
 * for, builds one RecyclerView adapter per walk and per leg stop list, and starts per-leg remark
 * loading when routes is not empty. It then restyles the views, collapses every section and
 * scrolls to the top. The expand flags are shared state that only updateExpandVisibility turns
 * into visibility, and the ETA labels stay hidden behind progress bars until updateLegEta or an
 * EtaView changes them.
 */
package app.routesearch

import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.P2pContentDetailDialogBinding
import app.binding.RouteSearchP2pDetailViewBinding
import app.clicks.DismissListener
import app.model2.AccessInfo
import app.model2.ConfigValue
import app.model2.MapMarker
import app.net.ApiCaller
import app.ui2.ActionClickListener
import app.ui2.RouteSearchWalkingAdapter
import app.ui2.RouteStopAdapter
import app.util2.Helpers
import app.util2.MainGlobals
import app.util2.UiHelper
import com.bumptech.glide.ViewRecord
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.view.webview.WebViewTask
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds one binding for the whole detail layout, inflated once in init, so bindRouteDetail can run
 * again on the same instance; each call replaces the adapters and resets the expand flags rather
 * than building new views.
 */
class RouteSearchP2pDetailView(context: MainActivity) {
    /**
     * Stop-list adapters, two per leg: the shrink one shows that leg's legShrinkList entries and
     * the expand one its legExpandList entries. All six are lateinit and only assigned in
     * bindRouteDetail, so reading one before the first bind throws
     * UninitializedPropertyAccessException; the detail EtaView getters at the end check
     * isInitialized for this reason.
     */
    lateinit var leg1ShrinkAdapter: RouteStopAdapter
    lateinit var leg1ExpandAdapter: RouteStopAdapter
    lateinit var leg2ShrinkAdapter: RouteStopAdapter
    lateinit var leg2ExpandAdapter: RouteStopAdapter
    lateinit var leg3ShrinkAdapter: RouteStopAdapter
    lateinit var leg3ExpandAdapter: RouteStopAdapter


    /**
     * The activity supplies resources, strings, the origin and destination names, intent starting
     * and the route detail view the companion functions reach into.
     */
    val activity = context

    /**
     * Walking adapter for the first walk; unlike the three lateinit walking adapters below it is
     * nullable and reads null until the first bind. All four are replaced on every bindRouteDetail
     * call.
     */
    var routeSearchWalkingAdapter1: RouteSearchWalkingAdapter? = null
    lateinit var walk2RouteAdapter: RouteSearchWalkingAdapter
    lateinit var walk3RouteAdapter: RouteSearchWalkingAdapter
    lateinit var walkDestRouteAdapter: RouteSearchWalkingAdapter

    /**
     * Company codes whose legs get a headway button, matched by exact string equality with a leg's
     * CompanyCode. It is copied from Main.headwayServers at construction and only replaced later
     * by the one-leg fallback in bindRouteDetail.
     */
    var headwayCompanyCodes: List<String> = emptyList()

    /**
     * Created in init without a parent view; this class never attaches binding.root anywhere
     * itself.
     */
    val binding: RouteSearchP2pDetailViewBinding

    /**
     * Resolves a theme colour role to a colour int through UiHelper for this activity; the roles
     * used here are passed as given, such as 3 for the page background and 6 for button text.
     */
    fun getThemeColor(colorRole: Int): Int = UiHelper.getColorResource(activity, colorRole)


    init {
        val inflater = LayoutInflater.from(context)
        // Inflating once here is what lets bindRouteDetail reuse the same views across routes,
        // which is why that method hides everything before showing anything.
        binding = RouteSearchP2pDetailViewBinding.inflate(inflater)

        // Runs before any of this class's styling, which only happens later in bindRouteDetail.
        UiHelper.themeColors(Main.currentTheme, Main.currentMode)

        val density = activity.resources.displayMetrics.density

        // Taken once; a later change to Main.headwayServers made elsewhere is not seen by this
        // instance.
        headwayCompanyCodes = Main.headwayServers

    }

    /**
     * Binds one route onto the layout; leg (1, 2 or 3) sets how many transport legs show, and any
     * other value leaves all three hidden but still binds the walks and adapters. legShrinkList
     * and legExpandList need at least three lists, walkRouteList and walkInfoList at least four
     * entries (index 3 is always the walk to the destination). legInfoList needs at least leg maps
     * whose CompanyCode, Name, RouteName and URL are Strings, SpecialType an Int and btnInfo a
     * JSONArray; a missing key or other type throws from the cast.
     */
    fun bindRouteDetail(
        time: String,
        toll: String,
        walkInfoList: ArrayList<HashMap<String, Any>>,
        walkRouteList: ArrayList<ArrayList<AccessInfo>>,
        legInfoList: ArrayList<HashMap<String, Any>>,
        legShrinkList: ArrayList<ArrayList<MapMarker>>,
        legExpandList: ArrayList<ArrayList<MapMarker>>,
        leg: Int,
        walkListHashMap: ArrayList<HashMap<String, Double>>,
        walkNameHaspMap: ArrayList<HashMap<String, String>>,
        routes: JSONArray
    ) {
        UiHelper.logDebug("LEG INFO $legInfoList$routes")

        // All three shrink and expand lists and all four walk lists are read up front whatever leg
        // is, so shorter outer lists throw IndexOutOfBoundsException here even for a one-leg
        // route.
        val leg1DataList = legShrinkList[0]
        val leg2DataList = legShrinkList[1]
        val leg3DataList = legShrinkList[2]

        val leg1WalkDataList = legExpandList[0]
        val leg2WalkDataList = legExpandList[1]
        val leg3WalkDataList = legExpandList[2]

        val walkLeg1RouteList = walkRouteList[0]
        val walkLeg2RouteList = walkRouteList[1]
        val walkLeg3RouteList = walkRouteList[2]
        val walkDestRouteList = walkRouteList[3]

        // Logs only the entry count of each stop list, shrink first, then expand.
        for (index in legShrinkList.indices)
        {
            UiHelper.logDebug("ROUTE SEARCH PSP DATA LEG SHRINK $index CNT"+ legShrinkList[index].size)
        }
        for (index in legExpandList.indices)
        {
            UiHelper.logDebug("ROUTE SEARCH PSP DATA LEG EXPAND $index CNT"+ legExpandList[index].size)
        }

        binding.routeSearchP2pDetailInfoTimeLabel.text = time
        // The talkback text is the prefix string followed directly by the time, with no separator
        // added in code.
        binding.routeSearchP2pDetailInfoTimeLabel.contentDescription =
            activity.getString(R.string.talkback_traffic_time) + time

        binding.routeSearchP2pDetailInfoTollLabel.text = toll
        // Talkback reads the fare as a newline, the fare and currency words, then the toll with
        // every "$" removed; for example "$12.5" is spoken as 12.5 after those words.
        binding.routeSearchP2pDetailInfoTollLabel.contentDescription =  "\n" + activity.getString(R.string.talkback_fare) + activity.getString(R.string.talkback_hong_kong_dollar) + toll.replace("$", "")
        // With the HIDE_E_FEE route setting at "Y" and Main.currentMode 1, the fare text is
        // blanked and the label removed from accessibility; the description set just above stays
        // on it. Other modes keep the fare.
        if (UiHelper.getRouteSetting(1, "HIDE_E_FEE") == "Y") {
            if (Main.currentMode==1) {
                binding.routeSearchP2pDetailInfoTollLabel.text = ""
                binding.routeSearchP2pDetailInfoTollLabel.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
        }

        // Origin and destination names come from the activity, not from this method's arguments.
        binding.routeSearchP2pDetailOriLabel.text = activity.originName
        binding.routeSearchP2pDetailDestLabel.text = activity.destinationName

        // Hide everything by default
        binding.routeSearchP2pDetailLeg1View.visibility = View.GONE
        // The layout is reused across calls, so every leg section and optional button is hidden
        // first; otherwise a leg or button shown for an earlier route would stay on screen,
        // because the branches below only ever set VISIBLE.
        binding.routeSearchP2pDetailInfoLeg1DetailView.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg1DetailLabel.visibility = View.GONE
        binding.routeSearchP2pDetailLeg2View.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg2DetailView.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg2DetailLabel.visibility = View.GONE
        binding.routeSearchP2pDetailLeg3View.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg3DetailView.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg3DetailLabel.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg1HeadwayLabel.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg2HeadwayLabel.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg3HeadwayLabel.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg2RealTimeTouristLabel.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg3RealTimeTouristLabel.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg1GmbInfo.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg2GmbInfo.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg3GmbInfo.visibility = View.GONE

        Helpers.setContentDescription(
            activity.getString(R.string.general_more_details), activity.getString(R.string.talkback_button),
            binding.routeSearchP2pDetailOriMenuView
        )
        // Origin and destination menus get listener codes 0 and 1; every listener in this method
        // is given this view plus an integer code.
        binding.routeSearchP2pDetailOriMenuView.setOnClickListener(RouteSearchClickListener2(this, 0))

        binding.routeSearchP2pDetailDestMenuView.setOnClickListener(RouteSearchClickListener2(this, 1))

        // Maps the app language code to the lower-case code given to the headway listeners: "EN"
        // to "en", "SC" to "sc", and anything else, including an unknown code, to "tc".
        val languageString = if (MainGlobals.getLanguageCode()=="EN") "en" else if (MainGlobals.getLanguageCode()=="SC") "sc" else "tc"

        val walkingType = MainGlobals.getRideWalkingMode()
        // Walking modes "1" and "2" add a bracketed route-type suffix to every walk distance; any
        // other mode adds nothing, though the distance is still followed by a space, so a Distance
        // of 300 shows as "300 ".
        val walkingString = when (walkingType) {
            "1" -> {
                "(" + activity.getString(R.string.walking_visual_route) + ")"
            }
            "2" -> {
                "(" + activity.getString(R.string.walking_mobility_route) + ")"
            }
            else -> ""
        }

        // Each flag is set only by the headway matching in the leg branches; false leaves that
        // leg's headway button hidden.
        var showHeadwayLeg1 = false
        var showHeadwayLeg2 = false
        var showHeadwayLeg3 = false

        // Three-leg case. The three branches repeat the same steps per leg but pass different
        // integer codes to the listeners, for example the headway buttons get 0, 1, 2 here, 3 and
        // 5 with two legs, and 4 with one; code copied between branches must keep each branch's
        // own codes.
        if (leg == 3) {
            UiHelper.logDebug("LEG INFO " + legInfoList[0])
            UiHelper.logDebug("LEG INFO " + legInfoList[1])
            UiHelper.logDebug("LEG INFO " + legInfoList[2])

            binding.routeSearchP2pDetailLeg1View.visibility = View.VISIBLE
            binding.routeSearchP2pDetailLeg2View.visibility = View.VISIBLE
            binding.routeSearchP2pDetailLeg3View.visibility = View.VISIBLE

            // Each icon container is emptied before adding, so repeated binds do not stack icons;
            // the icon is built from the leg's SpecialType and CompanyCode.
            binding.routeSearchP2pDetailInfoLeg1ImgView.removeAllViews()
            var transportCompany=(legInfoList[0]["CompanyCode"] as String)
            // SpecialType must be stored as an Int; a Long or String under that key throws
            // ClassCastException.
            binding.routeSearchP2pDetailInfoLeg1ImgView.addView(UiHelper.createTransportIconView(activity, legInfoList[0]["SpecialType"] as Int, transportCompany))
            binding.routeSearchP2pDetailInfoLeg2ImgView.removeAllViews()
            transportCompany=(legInfoList[1]["CompanyCode"] as String)
            binding.routeSearchP2pDetailInfoLeg2ImgView.addView(UiHelper.createTransportIconView(activity, legInfoList[1]["SpecialType"] as Int, transportCompany))
            binding.routeSearchP2pDetailInfoLeg3ImgView.removeAllViews()
            transportCompany=(legInfoList[2]["CompanyCode"] as String)
            binding.routeSearchP2pDetailInfoLeg3ImgView.addView(UiHelper.createTransportIconView(activity, legInfoList[2]["SpecialType"] as Int, transportCompany))

            binding.routeSearchP2pDetailInfoLeg1Label.text = legInfoList[0]["Name"] as String
            binding.routeSearchP2pDetailInfoLeg2Label.text = legInfoList[1]["Name"] as String
            binding.routeSearchP2pDetailInfoLeg3Label.text = legInfoList[2]["Name"] as String
            // the route name inside the leg name is replaced by a placeholder for talkback
            val routeName = legInfoList[0]["RouteName"] as String
            val transportCode = legInfoList[0]["CompanyCode"] as String
            // For example Name "Bus 960 to X" with RouteName "960" gives "Bus @% to X"; replace
            // swaps every case-sensitive occurrence, not just the first.
            val ttsLine=(legInfoList[0]["Name"] as String).replace(routeName, "@%")
            val routeExtraInfo = legInfoList[0]["btnInfo"] as JSONArray
            val routeName2 = legInfoList[1]["RouteName"] as String
            val transportCode2 = legInfoList[1]["CompanyCode"] as String
            val ttsLine2=(legInfoList[1]["Name"] as String).replace(routeName2, "@%")
            val routeExtraInfo2 = legInfoList[1]["btnInfo"] as JSONArray
            val routeName3 = legInfoList[2]["RouteName"] as String
            val transportCode3 = legInfoList[2]["CompanyCode"] as String
            val ttsLine3=(legInfoList[2]["Name"] as String).replace(routeName3, "@%")
            val routeExtraInfo3 = legInfoList[2]["btnInfo"] as JSONArray
            // Each label's spoken text is built from its company code, route name and templated
            // line.
            UiHelper.setTalkbackDescription(binding.routeSearchP2pDetailInfoLeg1Label, transportCode, routeName, ttsLine)
            UiHelper.setTalkbackDescription(binding.routeSearchP2pDetailInfoLeg2Label, transportCode2, routeName2, ttsLine2)
            UiHelper.setTalkbackDescription(binding.routeSearchP2pDetailInfoLeg3Label, transportCode3, routeName3, ttsLine3)

            // Only the first btnInfo entry is used: "n" becomes the button text and "u" the URL
            // opened on tap. An empty array leaves the button hidden, and an entry lacking "n" or
            // "u" throws JSONException from getString.
            if (routeExtraInfo.length() > 0) {
                val buttonInfo = routeExtraInfo.getJSONObject(0)
                val buttonName = buttonInfo.getString("n")
                val url = buttonInfo.getString("u")

                binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel.text = buttonName
                binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel.contentDescription = buttonName + activity.getString(R.string.talkback_button)

                // This URL listener code is 3 for leg 1 of three; legs 2 and 3 use 4 and 5, the
                // two-leg case 1 and 2, and the one-leg case 0.
                binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel.setOnClickListener(UrlClickListener(this, url, 3))

            }

            if (routeExtraInfo2.length() > 0) {
                val buttonInfo = routeExtraInfo2.getJSONObject(0)
                val buttonName = buttonInfo.getString("n")
                val url = buttonInfo.getString("u")

                binding.routeSearchP2pDetailInfoLeg2RealTimeTouristLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg2RealTimeTouristLabel.text = buttonName
                binding.routeSearchP2pDetailInfoLeg2RealTimeTouristLabel.contentDescription = buttonName + activity.getString(R.string.talkback_button)

                binding.routeSearchP2pDetailInfoLeg2RealTimeTouristLabel.setOnClickListener(UrlClickListener(this, url, 4))

            }
            if (routeExtraInfo3.length() > 0) {
                val buttonInfo = routeExtraInfo3.getJSONObject(0)
                val buttonName = buttonInfo.getString("n")
                val url = buttonInfo.getString("u")

                binding.routeSearchP2pDetailInfoLeg3RealTimeTouristLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg3RealTimeTouristLabel.text = buttonName
                binding.routeSearchP2pDetailInfoLeg3RealTimeTouristLabel.contentDescription = buttonName + activity.getString(R.string.talkback_button)

                binding.routeSearchP2pDetailInfoLeg3RealTimeTouristLabel.setOnClickListener(UrlClickListener(this, url, 5))
            }

            // Walk labels for the walks before each leg come from walkInfoList[0..2]. Name is cast
            // to CharSequence?, so a missing name clears the text, while a missing Distance prints
            // "null" because Kotlin's toString on null gives that string.
            binding.routeSearchP2pDetailWalkLeg1Label.text = walkInfoList[0]["Name"] as CharSequence?
            binding.routeSearchP2pDetailWalkLeg2Label.text = walkInfoList[1]["Name"] as CharSequence?
            binding.routeSearchP2pDetailWalkLeg3Label.text = walkInfoList[2]["Name"] as CharSequence?
            binding.routeSearchP2pDetailWalkLeg1Label2.text = walkInfoList[0]["Distance"].toString() + " " + walkingString
            binding.routeSearchP2pDetailWalkLeg2Label2.text = walkInfoList[1]["Distance"].toString() + " " + walkingString
            binding.routeSearchP2pDetailWalkLeg3Label2.text = walkInfoList[2]["Distance"].toString() + " " + walkingString

            // The Details button appears only for a non-empty URL. Its listener is built from the
            // whole legInfoList and this leg's company code, the same inputs openLegLink takes,
            // with codes 4, 5 and 0 for the three legs here.
            if ((legInfoList[0]["URL"] as String).isNotEmpty()) {
                binding.routeSearchP2pDetailInfoLeg1DetailLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg1DetailLabel.contentDescription = activity.getString(R.string.general_details) + activity.getString(R.string.talkback_button)
                binding.routeSearchP2pDetailInfoLeg1DetailLabel.setOnClickListener(
                    LegClickListener(this, legInfoList, transportCode, 4)
                )
            }

            if ((legInfoList[1]["URL"] as String).isNotEmpty()) {
                binding.routeSearchP2pDetailInfoLeg2DetailLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg2DetailLabel.contentDescription = activity.getString(R.string.general_details) + activity.getString(R.string.talkback_button)

                binding.routeSearchP2pDetailInfoLeg2DetailLabel.setOnClickListener(
                    LegClickListener(this, legInfoList, transportCode2, 5)
                )
            }
            if ((legInfoList[2]["URL"] as String).isNotEmpty()) {
                binding.routeSearchP2pDetailInfoLeg3DetailLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg3DetailLabel.contentDescription = activity.getString(R.string.general_details) + activity.getString(R.string.talkback_button)

                binding.routeSearchP2pDetailInfoLeg3DetailLabel.setOnClickListener(
                    LegClickListener(this, legInfoList, transportCode3, 0)
                )
            }

            // headway availability
            if (headwayCompanyCodes.isNotEmpty()) {
                // Every code is compared with every leg and the loop never breaks, so a leg
                // matches when any code equals its CompanyCode and duplicate codes change nothing;
                // codes [A, B] with legs A, C, B show the button on legs 1 and 3.
                for (i in headwayCompanyCodes.indices) {
                    if (legInfoList[0]["CompanyCode"] == headwayCompanyCodes[i]) {
                        showHeadwayLeg1 = true
                    }
                    if (legInfoList[1]["CompanyCode"] == headwayCompanyCodes[i]) {
                        showHeadwayLeg2 = true
                    }
                    if (legInfoList[2]["CompanyCode"] == headwayCompanyCodes[i]) {
                        showHeadwayLeg3 = true
                    }
                }
            }

            if (showHeadwayLeg1) {
                binding.routeSearchP2pDetailInfoLeg1HeadwayLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg1HeadwayLabel.contentDescription = activity.getString(R.string.route_detail_headway) + activity.getString(
                    R.string.talkback_button)
                // The headway listener gets the whole routes array, the language code and a code,
                // not the leg's own entry.
                binding.routeSearchP2pDetailInfoLeg1HeadwayLabel.setOnClickListener(RouteUrlClickListener(routes, this, languageString, 0))
            }
            if (showHeadwayLeg2) {
                binding.routeSearchP2pDetailInfoLeg2HeadwayLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg2HeadwayLabel.contentDescription = activity.getString(R.string.route_detail_headway) + activity.getString(
                    R.string.talkback_button)
                binding.routeSearchP2pDetailInfoLeg2HeadwayLabel.setOnClickListener(RouteUrlClickListener(routes, this, languageString, 1))
            }
            if (showHeadwayLeg3) {
                binding.routeSearchP2pDetailInfoLeg3HeadwayLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg3HeadwayLabel.contentDescription = activity.getString(R.string.route_detail_headway) + activity.getString(
                    R.string.talkback_button)
                binding.routeSearchP2pDetailInfoLeg3HeadwayLabel.setOnClickListener(RouteUrlClickListener(routes, this, languageString, 2))
            }

            // gmb info
            if (transportCode == "GMB") {
                // Only legs whose company code is exactly "GMB" get the info button; codes 2, 3
                // and 4 here become 13 and 14 with two legs and 12 with one.
                binding.routeSearchP2pDetailInfoLeg1GmbInfo.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg1GmbInfo.setOnClickListener(RouteSearchClickListener2(this, 2))
                binding.routeSearchP2pDetailInfoLeg1GmbInfo.contentDescription =
                    activity.getString(R.string.route_detail_gmb_info_alt)
            }
            if (transportCode2 == "GMB") {
                binding.routeSearchP2pDetailInfoLeg2GmbInfo.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg2GmbInfo.setOnClickListener(RouteSearchClickListener2(this, 3))
                binding.routeSearchP2pDetailInfoLeg2GmbInfo.contentDescription =
                    activity.getString(R.string.route_detail_gmb_info_alt)
            }
            if (transportCode3 == "GMB") {
                binding.routeSearchP2pDetailInfoLeg3GmbInfo.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg3GmbInfo.setOnClickListener(RouteSearchClickListener2(this, 4))
                binding.routeSearchP2pDetailInfoLeg3GmbInfo.contentDescription =
                    activity.getString(R.string.route_detail_gmb_info_alt)
            }
        } else if (leg == 2) {
            // Two-leg case: the same steps as above for legs 1 and 2 only; the leg 3 section stays
            // hidden from the reset at the top.
            UiHelper.logDebug("LEG INFO " + legInfoList[0])
            UiHelper.logDebug("LEG INFO " + legInfoList[1])
            binding.routeSearchP2pDetailLeg1View.visibility = View.VISIBLE
            binding.routeSearchP2pDetailLeg2View.visibility = View.VISIBLE

            binding.routeSearchP2pDetailInfoLeg1ImgView.removeAllViews()
            var transportCompany=(legInfoList[0]["CompanyCode"] as String)
            binding.routeSearchP2pDetailInfoLeg1ImgView.addView(UiHelper.createTransportIconView(activity, legInfoList[0]["SpecialType"] as Int, transportCompany))
            binding.routeSearchP2pDetailInfoLeg2ImgView.removeAllViews()
            transportCompany=(legInfoList[1]["CompanyCode"] as String)
            binding.routeSearchP2pDetailInfoLeg2ImgView.addView(UiHelper.createTransportIconView(activity, legInfoList[1]["SpecialType"] as Int, transportCompany))

            binding.routeSearchP2pDetailInfoLeg1Label.text = legInfoList[0]["Name"] as String
            binding.routeSearchP2pDetailInfoLeg2Label.text = legInfoList[1]["Name"] as String
            UiHelper.logDebug("legInfoList[0] = " + legInfoList[0]["Name"])
            UiHelper.logDebug("legInfoList[1] = " + legInfoList[1]["Name"])
            val routeName = legInfoList[0]["RouteName"] as String
            val transportCode = legInfoList[0]["CompanyCode"] as String
            val ttsLine=(legInfoList[0]["Name"] as String).replace(routeName, "@%")
            val routeExtraInfo = legInfoList[0]["btnInfo"] as JSONArray
            val routeName2 = legInfoList[1]["RouteName"] as String
            val transportCode2 = legInfoList[1]["CompanyCode"] as String
            val ttsLine2=(legInfoList[1]["Name"] as String).replace(routeName2, "@%")
            val routeExtraInfo2= legInfoList[1]["btnInfo"] as JSONArray
            UiHelper.setTalkbackDescription(binding.routeSearchP2pDetailInfoLeg1Label, transportCode, routeName, ttsLine)
            UiHelper.setTalkbackDescription(binding.routeSearchP2pDetailInfoLeg2Label, transportCode2, routeName2, ttsLine2)

            // Real-time buttons use URL listener codes 1 and 2 in this branch.
            if (routeExtraInfo.length() > 0) {
                val buttonInfo = routeExtraInfo.getJSONObject(0)
                val buttonName = buttonInfo.getString("n")
                val url = buttonInfo.getString("u")
                binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel.text = buttonName
                binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel.contentDescription = buttonName + activity.getString(R.string.talkback_button)
                binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel.setOnClickListener(UrlClickListener(this, url, 1))
            }
            if (routeExtraInfo2.length() > 0) {
                val buttonInfo = routeExtraInfo2.getJSONObject(0)
                val buttonName = buttonInfo.getString("n")
                val url = buttonInfo.getString("u")
                binding.routeSearchP2pDetailInfoLeg2RealTimeTouristLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg2RealTimeTouristLabel.text = buttonName
                binding.routeSearchP2pDetailInfoLeg2RealTimeTouristLabel.contentDescription = buttonName + activity.getString(R.string.talkback_button)
                binding.routeSearchP2pDetailInfoLeg2RealTimeTouristLabel.setOnClickListener(UrlClickListener(this, url, 2))
            }

            UiHelper.logDebug(
                "walkInfoList " + walkInfoList)

            UiHelper.logDebug(
                "walkInfoList[1] = " + walkInfoList[0]["Name"])
            UiHelper.logDebug(
                "walkInfoList[1] = " + walkInfoList[1]["Name"])

            // Only the first two walk entries are read here; walkInfoList[2] is left untouched for
            // two legs.
            binding.routeSearchP2pDetailWalkLeg1Label.text = walkInfoList[0]["Name"] as CharSequence?
            binding.routeSearchP2pDetailWalkLeg2Label.text = walkInfoList[1]["Name"] as CharSequence?
            binding.routeSearchP2pDetailWalkLeg1Label2.text = walkInfoList[0]["Distance"].toString() + " " + walkingString
            binding.routeSearchP2pDetailWalkLeg2Label2.text = walkInfoList[1]["Distance"].toString() + " " + walkingString

            // Details buttons use leg listener codes 2 and 3 in this branch.
            if ((legInfoList[0]["URL"] as String).isNotEmpty()) {
                binding.routeSearchP2pDetailInfoLeg1DetailLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg1DetailLabel.setOnClickListener(
                    LegClickListener(
                        this,
                        legInfoList,
                        transportCode,
                        2
                    )
                )
            }
            if ((legInfoList[1]["URL"] as String).isNotEmpty()) {
                binding.routeSearchP2pDetailInfoLeg2DetailLabel.visibility = View.VISIBLE

                binding.routeSearchP2pDetailInfoLeg2DetailLabel.setOnClickListener(
                    LegClickListener(
                        this,
                        legInfoList,
                        transportCode2,
                        3
                    )
                )
            }

            if (headwayCompanyCodes.isNotEmpty()) {
                for (i in headwayCompanyCodes.indices) {
                    if (legInfoList[0]["CompanyCode"] == headwayCompanyCodes[i]) {
                        showHeadwayLeg1 = true
                    }
                    if (legInfoList[1]["CompanyCode"] == headwayCompanyCodes[i]) {
                        showHeadwayLeg2 = true
                    }
                }
            }

            // Headway buttons use codes 3 and 5 in this branch.
            if (showHeadwayLeg1) {
                binding.routeSearchP2pDetailInfoLeg1HeadwayLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg1HeadwayLabel.setOnClickListener(RouteUrlClickListener(routes, this, languageString, 3))
            }
            if (showHeadwayLeg2) {
                binding.routeSearchP2pDetailInfoLeg2HeadwayLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg2HeadwayLabel.setOnClickListener(RouteUrlClickListener(routes, this, languageString, 5))
            }

            // GMB info buttons use codes 13 and 14 in this branch.
            if (transportCode == "GMB") {
                binding.routeSearchP2pDetailInfoLeg1GmbInfo.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg1GmbInfo.setOnClickListener(RouteSearchClickListener2(this, 13))
                binding.routeSearchP2pDetailInfoLeg1GmbInfo.contentDescription =
                    activity.getString(R.string.route_detail_gmb_info_alt)
            }
            if (transportCode2 == "GMB") {
                binding.routeSearchP2pDetailInfoLeg2GmbInfo.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg2GmbInfo.setOnClickListener(RouteSearchClickListener2(this, 14))
                binding.routeSearchP2pDetailInfoLeg2GmbInfo.contentDescription =
                    activity.getString(R.string.route_detail_gmb_info_alt)
            }

        } else if (leg == 1) {
            // One-leg case: only leg 1 is shown, and this is the only branch that falls back to
            // the route cache for headway codes.
            UiHelper.logDebug("LEG INFO " + legInfoList[0])
            binding.routeSearchP2pDetailLeg1View.visibility = View.VISIBLE

            binding.routeSearchP2pDetailInfoLeg1ImgView.removeAllViews()
            val transportCompany=(legInfoList[0]["CompanyCode"] as String)
            binding.routeSearchP2pDetailInfoLeg1ImgView.addView(UiHelper.createTransportIconView(activity, legInfoList[0]["SpecialType"] as Int, transportCompany))

            binding.routeSearchP2pDetailInfoLeg1Label.text = legInfoList[0]["Name"] as String

            val routeName = legInfoList[0]["RouteName"] as String
            val transportCode = legInfoList[0]["CompanyCode"] as String
            val legName = legInfoList[0]["Name"] as String
            val routeExtraInfo = legInfoList[0]["btnInfo"] as JSONArray
            // Same templating as the other branches, done after the name is read into legName.
            val ttsLine=legName.replace(routeName, "@%")
            UiHelper.setTalkbackDescription(binding.routeSearchP2pDetailInfoLeg1Label,transportCode, routeName, ttsLine)

            if (routeExtraInfo.length() > 0) {
                val buttonInfo = routeExtraInfo.getJSONObject(0)
                val buttonName = buttonInfo.getString("n")
                val url = buttonInfo.getString("u")
                binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel.text = buttonName
                binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel.contentDescription = buttonName + activity.getString(R.string.talkback_button)
                // Code 0 is used only for the single leg of a one-leg route.
                binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel.setOnClickListener(UrlClickListener(this, url, 0))
            }

            binding.routeSearchP2pDetailWalkLeg1Label.text = walkInfoList[0]["Name"] as CharSequence?
            binding.routeSearchP2pDetailWalkLeg1Label2.text = walkInfoList[0]["Distance"].toString() + " " + walkingString

            // Details button code 1 is used only in the one-leg case.
            if ((legInfoList[0]["URL"] as String).isNotEmpty()) {
                binding.routeSearchP2pDetailInfoLeg1DetailLabel.visibility = View.VISIBLE
                binding.routeSearchP2pDetailInfoLeg1DetailLabel.setOnClickListener(
                    LegClickListener(
                        this,
                        legInfoList,
                        transportCode,
                        1
                    )
                )
            }

            // fall back to the cached list of companies with headway data
            if (headwayCompanyCodes.isEmpty() && Main.routeCache["PT_HEADWAY_AVAIL"] != null) {
                // The cached value is a "|"-separated list, so "A|B" gives [A, B]. Writing it back
                // to Main.headwayServers lets instances made later start with it, since init
                // copies that list. The cast throws if the cache entry is not a ConfigValue.
                val headwayAvailableCompany = (Main.routeCache["PT_HEADWAY_AVAIL"] as ConfigValue).value
                headwayCompanyCodes=headwayAvailableCompany.split("|")
                Main.headwayServers = headwayCompanyCodes
            }

            if (headwayCompanyCodes.isNotEmpty()) {
                for (i in headwayCompanyCodes.indices) {
                    if (legInfoList[0]["CompanyCode"] == headwayCompanyCodes[i]) {
                        showHeadwayLeg1 = true
                    }
                }
            }

            if (showHeadwayLeg1) {
                binding.routeSearchP2pDetailInfoLeg1HeadwayLabel.visibility = View.VISIBLE
                // Headway code 4 is used only in the one-leg case.
                binding.routeSearchP2pDetailInfoLeg1HeadwayLabel.setOnClickListener(RouteUrlClickListener(routes, this, languageString, 4))
            }
            if (transportCode == "GMB") {
                binding.routeSearchP2pDetailInfoLeg1GmbInfo.visibility = View.VISIBLE
                // GMB info code 12 is used only in the one-leg case.
                binding.routeSearchP2pDetailInfoLeg1GmbInfo.setOnClickListener(RouteSearchClickListener2(this, 12))
                binding.routeSearchP2pDetailInfoLeg1GmbInfo.contentDescription =
                    activity.getString(R.string.route_detail_gmb_info_alt)
            }
        }

        // The walk to the destination is always bound from walkInfoList[3], whatever the leg
        // count.
        binding.routeSearchP2pDetailDestWalkLabel.text = walkInfoList[3]["Name"] as CharSequence?
        binding.routeSearchP2pDetailDestWalkLabel2.text = walkInfoList[3]["Distance"].toString() + " " + walkingString

        // Expand buttons for each walk and leg section get codes 5 to 11 in layout order, from the
        // first walk to the destination walk, and each is described with the details and button
        // strings.
        run {
            Helpers.setContentDescription(
                activity.getString(R.string.general_details), activity.getString(R.string.talkback_button),
                binding.routeSearchP2pDetailWalkLeg1ExpandImgView
            )
            binding.routeSearchP2pDetailWalkLeg1ExpandImgView.setOnClickListener(
                RouteSearchClickListener2(
                    this,
                    5
                )
            )
            Helpers.setContentDescription(
                activity.getString(R.string.general_details), activity.getString(R.string.talkback_button),
                binding.routeSearchP2pDetailInfoLeg1ExpandImgView
            )
            binding.routeSearchP2pDetailInfoLeg1ExpandImgView.setOnClickListener(
                RouteSearchClickListener2(
                    this,
                    6
                )
            )
            Helpers.setContentDescription(
                activity.getString(R.string.general_details), activity.getString(R.string.talkback_button),
                binding.routeSearchP2pDetailWalkLeg2ExpandImgView
            )
            binding.routeSearchP2pDetailWalkLeg2ExpandImgView.setOnClickListener(
                RouteSearchClickListener2(
                    this,
                    7
                )
            )
            Helpers.setContentDescription(
                activity.getString(R.string.general_details), activity.getString(R.string.talkback_button),
                binding.routeSearchP2pDetailInfoLeg2ExpandImgView
            )
            binding.routeSearchP2pDetailInfoLeg2ExpandImgView.setOnClickListener(
                RouteSearchClickListener2(
                    this,
                    8
                )
            )
            Helpers.setContentDescription(
                activity.getString(R.string.general_details), activity.getString(R.string.talkback_button),
                binding.routeSearchP2pDetailWalkLeg3ExpandImgView
            )
            binding.routeSearchP2pDetailWalkLeg3ExpandImgView.setOnClickListener(
                RouteSearchClickListener2(
                    this,
                    9
                )
            )
            Helpers.setContentDescription(
                activity.getString(R.string.general_details), activity.getString(R.string.talkback_button),
                binding.routeSearchP2pDetailInfoLeg3ExpandImgView
            )
            binding.routeSearchP2pDetailInfoLeg3ExpandImgView.setOnClickListener(
                RouteSearchClickListener2(
                    this,
                    10
                )
            )
            Helpers.setContentDescription(
                activity.getString(R.string.general_details), activity.getString(R.string.talkback_button),
                binding.routeSearchP2pDetailDestWalkExpandImgView
            )
            binding.routeSearchP2pDetailDestWalkExpandImgView.setOnClickListener(
                RouteSearchClickListener2(
                    this,
                    11
                )
            )
        }

        // All ten lists sit inside the outer nested scroll view; nested scrolling is turned off so
        // they move with the page, fixed size is off because their content changes with the data,
        // and each bind gives them a fresh LinearLayoutManager.
        val gridList = ArrayList<RecyclerView>()
        gridList.add(binding.routeSearchP2pDetailShrinkLeg1RecyclerView)
        gridList.add(binding.routeSearchP2pDetailExpandLeg1RecyclerView)
        gridList.add(binding.routeSearchP2pDetailShrinkLeg2RecyclerView)
        gridList.add(binding.routeSearchP2pDetailExpandLeg2RecyclerView)
        gridList.add(binding.routeSearchP2pDetailShrinkLeg3RecyclerView)
        gridList.add(binding.routeSearchP2pDetailExpandLeg3RecyclerView)
        gridList.add(binding.routeSearchP2pDetailWalkLeg1RecyclerView)
        gridList.add(binding.routeSearchP2pDetailWalkLeg2RecyclerView)
        gridList.add(binding.routeSearchP2pDetailWalkLeg3RecyclerView)
        gridList.add(binding.routeSearchP2pDetailDestWalkRecyclerView)
        for (gridItem in gridList) {
            gridItem.isNestedScrollingEnabled = false
            gridItem.setHasFixedSize(false)
            gridItem.layoutManager = LinearLayoutManager(activity)
        }

        // Only the first walk and the destination walk sections are shown or hidden by whether
        // their step list is empty; the walk 2 and walk 3 sections are not toggled here.
        if (walkLeg1RouteList.isEmpty()) {
            binding.routeSearchP2pDetailWalkLeg1View.visibility = View.GONE
        } else {
            binding.routeSearchP2pDetailWalkLeg1View.visibility = View.VISIBLE
        }

        // Read once and passed to all four walking adapters.
        val showSlots = Main.showWalkSteps
        // Walking adapters get event handler codes 6 to 9 and the stop adapters 10 to 15; the
        // companion functions take the same AccessInfo and MapMarker types these lists hold.
        val callbackk1 = RouteEventHandler(this, 6)


        routeSearchWalkingAdapter1 = RouteSearchWalkingAdapter(
            activity,
            walkLeg1RouteList,
            showSlots,
            true,
            callbackk1
        )
        binding.routeSearchP2pDetailWalkLeg1RecyclerView.setAdapter(routeSearchWalkingAdapter1)

        val callbackk2 = RouteEventHandler(this, 7)


        walk2RouteAdapter = RouteSearchWalkingAdapter(
            activity,
            walkLeg2RouteList,
            showSlots,
            true,
            callbackk2
        )
        binding.routeSearchP2pDetailWalkLeg2RecyclerView.setAdapter(walk2RouteAdapter)

        val callbackk3 = RouteEventHandler(this, 8)

        walk3RouteAdapter = RouteSearchWalkingAdapter(
            activity,
            walkLeg3RouteList,
            showSlots,
            true,
            callbackk3
        )
        binding.routeSearchP2pDetailWalkLeg3RecyclerView.setAdapter(walk3RouteAdapter)

        if (walkDestRouteList.isEmpty()) {
            binding.routeSearchP2pDetailDestWalkView.visibility = View.GONE
        } else {
            binding.routeSearchP2pDetailDestWalkView.visibility = View.VISIBLE
        }
        val callbackk4 = RouteEventHandler(this, 9)

        walkDestRouteAdapter = RouteSearchWalkingAdapter(
            activity,
            walkDestRouteList,
            showSlots,
            true,
            callbackk4
        )
        binding.routeSearchP2pDetailDestWalkRecyclerView.setAdapter(walkDestRouteAdapter)

        // Remark containers are cleared here even when routes is empty, so no remark from an
        // earlier route survives.
        binding.extraRemarkLeg1.removeAllViews()
        binding.extraRemarkLeg2.removeAllViews()
        binding.extraRemarkLeg3.removeAllViews()

        // One empty JSONArray is shared by all six stop adapters; the two empty strings are passed
        // as given.
        val emptyRoutes = JSONArray()

        val callback100 = RouteEventHandler(this, 10)
        // Each stop adapter carries its leg tag ("leg1" to "leg3") and a "shrink" or "expand" tag;
        // the shrink adapter gets that leg's shrink list and the expand adapter its expand list.
        leg1ShrinkAdapter = RouteStopAdapter(
            activity,
            leg1DataList,
            "",
            "",
            emptyRoutes,
            "leg1",
            "shrink",
            callback100
        )
        val callback200 = RouteEventHandler(this, 11)
        leg1ExpandAdapter = RouteStopAdapter(
            activity,
            leg1WalkDataList,
            "",
            "",
            emptyRoutes,
            "leg1",
            "expand",
            callback200
        )
        binding.routeSearchP2pDetailShrinkLeg1RecyclerView.adapter = leg1ShrinkAdapter
        binding.routeSearchP2pDetailExpandLeg1RecyclerView.adapter = leg1ExpandAdapter

        val callback300 = RouteEventHandler(this, 12)
        leg2ShrinkAdapter = RouteStopAdapter(
            activity,
            leg2DataList,
            "",
            "",
            emptyRoutes,
            "leg2",
            "shrink",
            callback300
        )
        val callback400 = RouteEventHandler(this, 13)
        leg2ExpandAdapter = RouteStopAdapter(
            activity,
            leg2WalkDataList,
            "",
            "",
            emptyRoutes,
            "leg2",
            "expand",
            callback400
        )
        binding.routeSearchP2pDetailShrinkLeg2RecyclerView.adapter = leg2ShrinkAdapter
        binding.routeSearchP2pDetailExpandLeg2RecyclerView.adapter = leg2ExpandAdapter

        val callback500 = RouteEventHandler(this, 14)
        leg3ShrinkAdapter = RouteStopAdapter(
            activity,
            leg3DataList,
            "",
            "",
            emptyRoutes,
            "leg3",
            "shrink",
            callback500
        )
        val callback600 = RouteEventHandler(this, 15)
        leg3ExpandAdapter = RouteStopAdapter(
            activity,
            leg3WalkDataList,
            "",
            "",
            emptyRoutes,
            "leg3",
            "expand",
            callback600
        )

        binding.routeSearchP2pDetailShrinkLeg3RecyclerView.adapter = leg3ShrinkAdapter
        binding.routeSearchP2pDetailExpandLeg3RecyclerView.adapter = leg3ExpandAdapter


        // routes.toString() is "[]" only for an empty array, so this is a non-empty check. Remarks
        // load for leg 1 whenever routes has an entry, for leg 2 when it has at least two, and for
        // leg 3 only when it has exactly three; each entry must hold the four keys loadExtraRemark
        // reads.
        if (routes.toString() != "[]") {
            // extra remark

            var extraRemark = routes.getJSONObject(0)
            loadExtraRemark(1, extraRemark, binding.extraRemarkLeg1, leg1DataList, leg1WalkDataList)

            if (routes.length() >= 2) {
                extraRemark = routes.getJSONObject(1)
                loadExtraRemark(2, extraRemark, binding.extraRemarkLeg2, leg2DataList, leg2WalkDataList)
            }
            if (routes.length() == 3) {
                extraRemark = routes.getJSONObject(2)
                loadExtraRemark(3, extraRemark, binding.extraRemarkLeg3, leg3DataList, leg3WalkDataList)
           }
            extraRemark = routes.getJSONObject(0)
        }

        // Styling runs after the data: applyTextStyles sets the fixed texts of the Details and
        // headway buttons but leaves the time, fare and real-time button texts as bound.
        // resetExpandState must come before updateExpandVisibility so every section opens
        // collapsed, and it also hides the ETA labels behind progress bars until updateLegEta
        // fills them.
        applyTextStyles()
        setWalkIcons()
        resetExpandState()
        updateExpandVisibility()
        // Returns to the top, since the same scroll view showed the previous route.
        binding.routeSearchP2pDetailNestedScrollView.scrollTo(0, 0)
    }

    /**
     * Opens the link of legInfoList[index]. For company code "KMB+CTB" the URL field holds two
     * links joined by "|", and a bottom sheet offers both: the first part for the first row and
     * the second part for the second row. Any other code opens the URL string as is.
     */
    fun openLegLink(index: Int, companyCode: String, legInfoList: ArrayList<HashMap<String, Any>>) {
        if (companyCode == "KMB+CTB") {
            // bottom sheet letting the user pick the link of one of the two operators
            val linkDialog = ViewRecord()
            val density = activity.resources.displayMetrics.density
            val dialog = BottomSheetDialog(activity, R.style.CustomBottomSheetDialogTheme)
            linkDialog.a = dialog
            // State 3 is BottomSheetBehavior.STATE_EXPANDED, so the sheet opens fully, and
            // skipCollapsed makes a downward drag dismiss it instead of stopping half open.
            dialog.behavior.state = 3
            dialog.behavior.skipCollapsed = true
            val layoutInflater = activity.layoutInflater
            val contentView = P2pContentDetailDialogBinding.inflate(layoutInflater).p2pContentDetailDialog
            // Feature 1 is Window.FEATURE_NO_TITLE, requested before setContentView as Android
            // requires.
            dialog.requestWindowFeature(1)
            dialog.setContentView(contentView)
            // Every findViewById here is forced with !!, so the dialog layout must contain each of
            // these ids or this throws NullPointerException. The views are also stored on
            // linkDialog, which the close and dismiss listeners receive.
            val titleView = dialog.findViewById<LinearLayout>(R.id.p2pContentDetailDialogTitleView)!!
            linkDialog.b = titleView
            val titleLabel = dialog.findViewById<TextView>(R.id.p2pContentDetailDialogTitleLabel)!!
            linkDialog.c = titleLabel
            val closeView = dialog.findViewById<LinearLayout>(R.id.p2pContentDetailDialogTitleCloseView)!!
            linkDialog.d = closeView
            val closeImg = dialog.findViewById<ImageView>(R.id.p2pContentDetailDialogTitleCloseImg)!!
            val line1 = dialog.findViewById<View>(R.id.p2pContentDetailDialogLine1)!!
            linkDialog.e = line1
            val line2 = dialog.findViewById<View>(R.id.p2pContentDetailDialogLine2)!!
            linkDialog.f = line2
            val kmbView = dialog.findViewById<LinearLayout>(R.id.p2pContentDetailDialogKmbView)!!
            linkDialog.g = kmbView
            val kmbLabel = dialog.findViewById<TextView>(R.id.p2pContentDetailDialogKmbLabel)!!
            linkDialog.h = kmbLabel
            val ctbView = dialog.findViewById<LinearLayout>(R.id.p2pContentDetailDialogCtbView)!!
            linkDialog.i_2 = ctbView
            val ctbLabel = dialog.findViewById<TextView>(R.id.p2pContentDetailDialogCtbLabel)!!
            linkDialog.j = ctbLabel

            // Close taps and dismissal both go through listeners holding linkDialog; their integer
            // codes are passed as given.
            closeView.setOnClickListener(ActionClickListener(20, linkDialog))
            dialog.setOnDismissListener(DismissListener(9, linkDialog))
            titleLabel.text = activity.getString(R.string.choose_link)
            kmbLabel.text = activity.getString(R.string.transport_KMB)
            ctbLabel.text = activity.getString(R.string.transport_CTB)

            // The title uses the large font size and the two choices the extra large one.
            UiHelper.applyTextStyleDefaults(
                textView = titleLabel,
                fontSizeRes = R.dimen.font_size_large,
                fallbackStyle = 6,
                context = activity
            )
            UiHelper.applyTextStyleDefaults(
                textView = kmbLabel,
                fontSizeRes = R.dimen.font_size_extra_large,
                fallbackStyle = 6,
                context = activity
            )
            UiHelper.applyTextStyleDefaults(
                textView = ctbLabel,
                fontSizeRes = R.dimen.font_size_extra_large,
                fallbackStyle = 6,
                context = activity
            )
            UiHelper.applyBackgroundStyleOrDefault(
                view = titleView,
                backgroundPreset = 3,
                tintColorName = 0,
                roundedCornerRadius = 0,
                context = activity
            )
            UiHelper.setThemeBackground(kmbView, 3)
            UiHelper.setThemeBackground(ctbView, 3)
            UiHelper.setThemeBackground(line1, 11)
            UiHelper.setThemeBackground(line2, 11)

            // "urlA|urlB" gives urlA for the first row and urlB for the second; split keeps empty
            // parts, so "urlA|" gives an empty second link.
            val urls = (legInfoList[index]["URL"] as String).split("|")
            val kmbCallback = UrlInvokeLambda(this, urls, 0)
            kmbView.setOnClickListener(ActionClickListener(22, kmbCallback))
            val ctbCallback = UrlInvokeLambda(this, urls, 1)
            ctbView.setOnClickListener(ActionClickListener(21, ctbCallback))
            // return skips the direct open below, so a "KMB+CTB" leg never opens its joined URL
            // string.
            dialog.show()
            return
        }
        // Non-"KMB+CTB" legs open their URL string unsplit.
        openUrl(legInfoList[index]["URL"] as String)
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW; when none is installed the
     * ActivityNotFoundException is dropped and the tap does nothing. Other exceptions from
     * startActivity are not caught.
     */
    fun openUrl(url: String) {
        val viewIntent = Intent("android.intent.action.VIEW", Uri.parse(url))
        try { activity.startActivity(viewIntent) } catch (e: android.content.ActivityNotFoundException) { }
    }

    /**
     * Expand flags, one per collapsible section; routeExpanded drives the first walk's list and
     * the others their named sections. Only updateExpandVisibility reads them, so anything that
     * flips a flag must call it afterwards for the screen to change.
     */
    var routeExpanded = false
    var leg1Expanded = false
    var walkLeg2Expanded = false
    var leg2Expanded = false
    var walkLeg3Expanded = false
    var leg3Expanded = false
    var destWalkExpanded = false

    /**
     * Collapses every section and returns each leg's ETA to a hidden empty label with a visible
     * progress bar. It changes no list visibility itself, so updateExpandVisibility has to follow.
     */
    fun resetExpandState() {
        routeExpanded = false
        leg1Expanded = false
        walkLeg2Expanded = false
        leg2Expanded = false
        walkLeg3Expanded = false
        leg3Expanded = false
        destWalkExpanded = false

        binding.routeSearchP2pDetailInfoLeg1EtaLabel.text = ""
        binding.routeSearchP2pDetailInfoLeg1EtaLabel.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg1ProgressBar.visibility = View.VISIBLE

        binding.routeSearchP2pDetailInfoLeg2EtaLabel.text = ""
        binding.routeSearchP2pDetailInfoLeg2EtaLabel.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg2ProgressBar.visibility = View.VISIBLE

        binding.routeSearchP2pDetailInfoLeg3EtaLabel.text = ""
        binding.routeSearchP2pDetailInfoLeg3EtaLabel.visibility = View.GONE
        binding.routeSearchP2pDetailInfoLeg3ProgressBar.visibility = View.VISIBLE
    }

    fun setWalkIcons() {

        // Colour role 3 fills the whole detail view background.
        val walkColor = getThemeColor(3)

        binding.routeSearchP2pDetailView.setBackgroundColor(walkColor)
        // Every walk icon and the three leg info icons get the walking_3x drawable, and the
        // summary icon the pt_3x drawable, all with the same tint value 79.
        binding.routeSearchP2pDetailWalkLeg1Img.setImageDrawable(
            UiHelper.tintDrawableWithDefaults(
                context = activity,
                drawableRes = R.drawable.walking_3x,
                tintColorModule = 79
            )
        )

        binding.routeSearchP2pDetailInfoLeg1Img.setImageDrawable(
            UiHelper.tintDrawableWithDefaults(
                context = activity,
                drawableRes = R.drawable.walking_3x,
                tintColorModule = 79
            )
        )

        binding.routeSearchP2pDetailWalkLeg2Img.setImageDrawable(
            UiHelper.tintDrawableWithDefaults(
                context = activity,
                drawableRes = R.drawable.walking_3x,
                tintColorModule = 79
            )
        )

        binding.routeSearchP2pDetailInfoLeg2Img.setImageDrawable(
            UiHelper.tintDrawableWithDefaults(
                context = activity,
                drawableRes = R.drawable.walking_3x,
                tintColorModule = 79
            )
        )

        binding.routeSearchP2pDetailWalkLeg3Img.setImageDrawable(
            UiHelper.tintDrawableWithDefaults(
                context = activity,
                drawableRes = R.drawable.walking_3x,
                tintColorModule = 79
            )
        )

        binding.routeSearchP2pDetailInfoLeg3Img.setImageDrawable(
            UiHelper.tintDrawableWithDefaults(
                context = activity,
                drawableRes = R.drawable.walking_3x,
                tintColorModule = 79
            )
        )

        binding.routeSearchP2pDetailDestWalkImg.setImageDrawable(
            UiHelper.tintDrawableWithDefaults(
                context = activity,
                drawableRes = R.drawable.walking_3x,
                tintColorModule = 79
            )
        )
        binding.routeSearchP2pDetailInfoImg.setImageDrawable(
            UiHelper.tintDrawableWithDefaults(
                context = activity,
                drawableRes = R.drawable.pt_3x,
                tintColorModule = 79
            )
        )
    }

    /**
     * Sets font sizes, bold faces, fixed texts and button backgrounds. It can run after binding
     * because the only texts it sets are those that never depend on the route: origin and
     * destination captions, minutes, Details and headway.
     */
    fun applyTextStyles() {
        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailOriLabel,
            fontSizeRes = R.dimen.font_size_large,
            fallbackStyle = 6,
            context = activity
        )
        binding.routeSearchP2pDetailOriLabel.setTypeface(null, Typeface.BOLD)

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailDestLabel,
            fontSizeRes = R.dimen.font_size_large,
            fallbackStyle = 6,
            context = activity
        )
        binding.routeSearchP2pDetailDestLabel.setTypeface(null, Typeface.BOLD)

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailOriLabel1,
            fontSizeRes = R.dimen.font_size_little_large,
            fallbackStyle = 6,
            context = activity
        )
        binding.routeSearchP2pDetailOriLabel1.setText(R.string.general_origin)

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailDestLabel1,
            fontSizeRes = R.dimen.font_size_little_large,
            fallbackStyle = 6,
            context = activity
        )
        binding.routeSearchP2pDetailDestLabel1.setText(R.string.general_destination)

        // Button corners are Main.defaultFontScale * 1.5 truncated toward zero; a scale of 1.0
        // gives 1.5 and so a radius of 1, and a scale of 10 gives 15.
        UiHelper.applyBackgroundStyleOrDefault(
            view = binding.routeSearchP2pDetailInfoLeg1DetailLabel,
            backgroundPreset = 3,
            tintColorName = 8,
            roundedCornerRadius = (Main.defaultFontScale * 1.5).toInt(),
            context = activity
        )
        binding.routeSearchP2pDetailInfoLeg1DetailLabel.setTextColor(getThemeColor(6))
        binding.routeSearchP2pDetailInfoLeg1DetailLabel.text = activity.getString(R.string.general_details)


        UiHelper.applyBackgroundStyleOrDefault(
            view = binding.routeSearchP2pDetailInfoLeg2DetailLabel,
            backgroundPreset = 3,
            tintColorName = 8,
            roundedCornerRadius = (Main.defaultFontScale * 1.5).toInt(),
            context = activity
        )
        binding.routeSearchP2pDetailInfoLeg2DetailLabel.setTextColor(getThemeColor(6))
        binding.routeSearchP2pDetailInfoLeg2DetailLabel.text = activity.getString(R.string.general_details)


        UiHelper.applyBackgroundStyleOrDefault(
            view = binding.routeSearchP2pDetailInfoLeg3DetailLabel,
            backgroundPreset = 3,
            tintColorName = 8,
            roundedCornerRadius = (Main.defaultFontScale * 1.5).toInt(),
            context = activity
        )
        binding.routeSearchP2pDetailInfoLeg3DetailLabel.setTextColor(getThemeColor(6))
        binding.routeSearchP2pDetailInfoLeg3DetailLabel.text = activity.getString(R.string.general_details)

        UiHelper.applyBackgroundStyleOrDefault(
            view = binding.routeSearchP2pDetailInfoLeg1HeadwayLabel,
            backgroundPreset = 3,
            tintColorName = 8,
            roundedCornerRadius = (Main.defaultFontScale * 1.5).toInt(),
            context = activity
        )
        binding.routeSearchP2pDetailInfoLeg1HeadwayLabel.setTextColor(getThemeColor(6))
        binding.routeSearchP2pDetailInfoLeg1HeadwayLabel.text = activity.getString(R.string.route_detail_headway)


        UiHelper.applyBackgroundStyleOrDefault(
            view = binding.routeSearchP2pDetailInfoLeg2HeadwayLabel,
            backgroundPreset = 3,
            tintColorName = 8,
            roundedCornerRadius = (Main.defaultFontScale * 1.5).toInt(),
            context = activity
        )
        binding.routeSearchP2pDetailInfoLeg2HeadwayLabel.setTextColor(getThemeColor(6))
        binding.routeSearchP2pDetailInfoLeg2HeadwayLabel.text = activity.getString(R.string.route_detail_headway)

        UiHelper.applyBackgroundStyleOrDefault(
            view = binding.routeSearchP2pDetailInfoLeg3HeadwayLabel,
            backgroundPreset = 3,
            tintColorName = 8,
            roundedCornerRadius = (Main.defaultFontScale * 1.5).toInt(),
            context = activity
        )
        binding.routeSearchP2pDetailInfoLeg3HeadwayLabel.setTextColor(getThemeColor(6))
        binding.routeSearchP2pDetailInfoLeg3HeadwayLabel.text = activity.getString(R.string.route_detail_headway)

        UiHelper.applyBackgroundStyleOrDefault(
            view = binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel,
            backgroundPreset = 3,
            tintColorName = 8,
            roundedCornerRadius = (Main.defaultFontScale * 1.5).toInt(),
            context = activity
        )
        // The real-time button text stays as set from btnInfo; only its colour and background are
        // set here.
        binding.routeSearchP2pDetailInfoLeg1RealTimeTouristLabel.setTextColor(getThemeColor(6))


        UiHelper.applyBackgroundStyleOrDefault(
            view = binding.routeSearchP2pDetailInfoLeg2RealTimeTouristLabel,
            backgroundPreset = 3,
            tintColorName = 8,
            roundedCornerRadius = (Main.defaultFontScale * 1.5).toInt(),
            context = activity
        )
        binding.routeSearchP2pDetailInfoLeg2RealTimeTouristLabel.setTextColor(getThemeColor(6))

        UiHelper.applyBackgroundStyleOrDefault(
            view = binding.routeSearchP2pDetailInfoLeg3RealTimeTouristLabel,
            backgroundPreset = 3,
            tintColorName = 8,
            roundedCornerRadius = (Main.defaultFontScale * 1.5).toInt(),
            context = activity
        )
        binding.routeSearchP2pDetailInfoLeg3RealTimeTouristLabel.setTextColor(getThemeColor(6))

        // The time gets the title size and bold, and the unit label beside it is fixed to the
        // minutes string.
        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailInfoTimeLabel,
            fontSizeRes = R.dimen.font_size_title,
            fallbackStyle = 6,
            context = activity
        )
        binding.routeSearchP2pDetailInfoTimeLabel.setTypeface(null, Typeface.BOLD)

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailInfoTimeUnitLabel,
            fontSizeRes = R.dimen.font_size_large,
            fallbackStyle = 6,
            context = activity
        )
        binding.routeSearchP2pDetailInfoTimeUnitLabel.setText(R.string.general_mins)

        // Only the fare's size is set, so a fare blanked by HIDE_E_FEE stays blank.
        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailInfoTollLabel,
            fontSizeRes = R.dimen.font_size_large,
            fallbackStyle = 6,
            context = activity
        )

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailInfoLeg1Label,
            fontSizeRes = R.dimen.font_size_large,
            fallbackStyle = 6,
            context = activity
        )
        binding.routeSearchP2pDetailInfoLeg1Label.setTypeface(null, Typeface.BOLD)

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailInfoLeg2Label,
            fontSizeRes = R.dimen.font_size_large,
            fallbackStyle = 6,
            context = activity
        )
        binding.routeSearchP2pDetailInfoLeg2Label.setTypeface(null, Typeface.BOLD)

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailInfoLeg3Label,
            fontSizeRes = R.dimen.font_size_large,
            fallbackStyle = 6,
            context = activity
        )
        binding.routeSearchP2pDetailInfoLeg3Label.setTypeface(null, Typeface.BOLD)

        // The ETA labels use fallback style 72 while every other label here uses 6; both values
        // are passed as given.
        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailInfoLeg1EtaLabel,
            fontSizeRes = R.dimen.font_size_normal,
            fallbackStyle = 72,
            context = activity
        )

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailInfoLeg2EtaLabel,
            fontSizeRes = R.dimen.font_size_normal,
            fallbackStyle = 72,
            context = activity
        )

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailInfoLeg3EtaLabel,
            fontSizeRes = R.dimen.font_size_normal,
            fallbackStyle = 72,
            context = activity
        )

        // Walk titles are large and bold; the distance lines below them use the little-large size
        // without bold.
        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailWalkLeg1Label,
            fontSizeRes = R.dimen.font_size_large,
            fallbackStyle = 6,
            context = activity
        )
        binding.routeSearchP2pDetailWalkLeg1Label.setTypeface(null, Typeface.BOLD)

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailWalkLeg2Label,
            fontSizeRes = R.dimen.font_size_large,
            fallbackStyle = 6,
            context = activity
        )
        binding.routeSearchP2pDetailWalkLeg2Label.setTypeface(null, Typeface.BOLD)

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailWalkLeg3Label,
            fontSizeRes = R.dimen.font_size_large,
            fallbackStyle = 6,
            context = activity
        )
        binding.routeSearchP2pDetailWalkLeg3Label.setTypeface(null, Typeface.BOLD)

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailDestWalkLabel,
            fontSizeRes = R.dimen.font_size_large,
            fallbackStyle = 6,
            context = activity
        )
        binding.routeSearchP2pDetailDestWalkLabel.setTypeface(null, Typeface.BOLD)

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailWalkLeg1Label2,
            fontSizeRes = R.dimen.font_size_little_large,
            fallbackStyle = 6,
            context = activity
        )

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailWalkLeg2Label2,
            fontSizeRes = R.dimen.font_size_little_large,
            fallbackStyle = 6,
            context = activity
        )

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailWalkLeg3Label2,
            fontSizeRes = R.dimen.font_size_little_large,
            fallbackStyle = 6,
            context = activity
        )

        UiHelper.applyTextStyleDefaults(
            textView = binding.routeSearchP2pDetailDestWalkLabel2,
            fontSizeRes = R.dimen.font_size_little_large,
            fallbackStyle = 6,
            context = activity
        )
    }

    /**
     * Turns each flag into visibility: a walk's list shows only when expanded, while a leg swaps
     * its shrink list for its expand list so exactly one of the two is visible. The arrow shows
     * menu_close when open and menu_open when closed.
     */
    fun updateExpandVisibility() {
        if (routeExpanded) {
            binding.routeSearchP2pDetailWalkLeg1RecyclerView.visibility = View.VISIBLE
            binding.routeSearchP2pDetailWalkLeg1ExpandImg.setImageResource(R.drawable.menu_close)
        } else {
            binding.routeSearchP2pDetailWalkLeg1RecyclerView.visibility = View.GONE
            binding.routeSearchP2pDetailWalkLeg1ExpandImg.setImageResource(R.drawable.menu_open)
        }
        if (leg1Expanded) {
            binding.routeSearchP2pDetailShrinkLeg1RecyclerView.visibility = View.GONE
            binding.routeSearchP2pDetailExpandLeg1RecyclerView.visibility = View.VISIBLE
            binding.routeSearchP2pDetailInfoLeg1ExpandImg.setImageResource(R.drawable.menu_close)
        } else {
            binding.routeSearchP2pDetailShrinkLeg1RecyclerView.visibility = View.VISIBLE
            binding.routeSearchP2pDetailExpandLeg1RecyclerView.visibility = View.GONE
            binding.routeSearchP2pDetailInfoLeg1ExpandImg.setImageResource(R.drawable.menu_open)
        }
        if (walkLeg2Expanded) {
            binding.routeSearchP2pDetailWalkLeg2RecyclerView.visibility = View.VISIBLE
            binding.routeSearchP2pDetailWalkLeg2ExpandImg.setImageResource(R.drawable.menu_close)
        } else {
            binding.routeSearchP2pDetailWalkLeg2RecyclerView.visibility = View.GONE
            binding.routeSearchP2pDetailWalkLeg2ExpandImg.setImageResource(R.drawable.menu_open)
        }
        if (leg2Expanded) {
            binding.routeSearchP2pDetailShrinkLeg2RecyclerView.visibility = View.GONE
            binding.routeSearchP2pDetailExpandLeg2RecyclerView.visibility = View.VISIBLE
            binding.routeSearchP2pDetailInfoLeg2ExpandImg.setImageResource(R.drawable.menu_close)
        } else {
            binding.routeSearchP2pDetailShrinkLeg2RecyclerView.visibility = View.VISIBLE
            binding.routeSearchP2pDetailExpandLeg2RecyclerView.visibility = View.GONE
            binding.routeSearchP2pDetailInfoLeg2ExpandImg.setImageResource(R.drawable.menu_open)
        }
        if (walkLeg3Expanded) {
            binding.routeSearchP2pDetailWalkLeg3RecyclerView.visibility = View.VISIBLE
            binding.routeSearchP2pDetailWalkLeg3ExpandImg.setImageResource(R.drawable.menu_close)
        } else {
            binding.routeSearchP2pDetailWalkLeg3RecyclerView.visibility = View.GONE
            binding.routeSearchP2pDetailWalkLeg3ExpandImg.setImageResource(R.drawable.menu_open)
        }
        if (leg3Expanded) {
            binding.routeSearchP2pDetailShrinkLeg3RecyclerView.visibility = View.GONE
            binding.routeSearchP2pDetailExpandLeg3RecyclerView.visibility = View.VISIBLE
            binding.routeSearchP2pDetailInfoLeg3ExpandImg.setImageResource(R.drawable.menu_close)
        } else {
            binding.routeSearchP2pDetailShrinkLeg3RecyclerView.visibility = View.VISIBLE
            binding.routeSearchP2pDetailExpandLeg3RecyclerView.visibility = View.GONE
            binding.routeSearchP2pDetailInfoLeg3ExpandImg.setImageResource(R.drawable.menu_open)
        }
        if (destWalkExpanded) {
            binding.routeSearchP2pDetailDestWalkRecyclerView.visibility = View.VISIBLE
            binding.routeSearchP2pDetailDestWalkExpandImg.setImageResource(R.drawable.menu_close)
        } else {
            binding.routeSearchP2pDetailDestWalkRecyclerView.visibility = View.GONE
            binding.routeSearchP2pDetailDestWalkExpandImg.setImageResource(R.drawable.menu_open)
        }
    }

    /**
     * Posts a WebViewTask built from the code, this view and the leg list; runOnUiThread runs it
     * at once when already on the UI thread and queues it otherwise.
     */
    fun showExtraRemarks(what: Int, legInfoList: ArrayList<HashMap<String, Any>>) {
        val remarkTask = WebViewTask(what,this,legInfoList)
        activity.runOnUiThread(remarkTask)
    }


    /**
     * Loads one leg's remarks into its container two ways: UiHelper.loadRouteExtraRemark with the
     * route and stop range, and a getPtStopExtraRemark request to Main.hkeServerUrl whose response
     * goes to a LegListLoader holding both of the leg's stop lists. Throws JSONException if route
     * lacks route_id, route_seq, from_stop_seq or to_stop_seq.
     */
    fun loadExtraRemark(
        what: Int,
        route: JSONObject,
        extraRemarkLeg: LinearLayout,
        legShrinkList: ArrayList<MapMarker>,
        legExpandList: ArrayList<MapMarker>
    ) {
        // A Kotlin Ref holder starting as an empty array, passed to the listener so it and this
        // call share one mutable slot.
        val remarks = Ref.ObjectRef<JSONArray>()
        remarks.element = JSONArray()
        val routeId = route.getString("route_id")
        val routeSeq = route.getString("route_seq")
        val fromStopSeq = route.getString("from_stop_seq")
        val toStopSeq = route.getString("to_stop_seq")
        // Cleared before loading so remarks from an earlier call on the same container do not
        // remain.
        extraRemarkLeg.removeAllViews()

        UiHelper.loadRouteExtraRemark(routeId, routeSeq, fromStopSeq, toStopSeq, activity, extraRemarkLeg)

        // The request carries only routeId, routeSeq and Main.languageCode; the stop range goes
        // only to the UiHelper call above.
        val params = JSONObject()
        params.put("routeId", routeId)
        params.put("routeSeq", routeSeq)
        params.put("lang", Main.languageCode)

        // The response is handled by the listener, which receives the leg number in what along
        // with both stop lists.
        val serverUrl = Main.hkeServerUrl
        val listener = LegListLoader(remarks, what, this, legShrinkList, routeId, routeSeq, legExpandList)
        ApiCaller.sendRequest(activity, serverUrl, "getPtStopExtraRemark",
                params, listener)
    }

    /**
     * Shows the ETA of each of the first legCount legs (its "Time" entry) in place of the leg's
     * progress bar.
     */
    fun updateLegEta(legCount: Int, legInfoList: ArrayList<out Map<*, *>>) {
        val etaLabels = arrayOf(binding.routeSearchP2pDetailInfoLeg1EtaLabel, binding.routeSearchP2pDetailInfoLeg2EtaLabel, binding.routeSearchP2pDetailInfoLeg3EtaLabel)
        val progressBars = arrayOf<View>(binding.routeSearchP2pDetailInfoLeg1ProgressBar, binding.routeSearchP2pDetailInfoLeg2ProgressBar, binding.routeSearchP2pDetailInfoLeg3ProgressBar)
        // The bound is the smallest of legCount, the list size and three labels, so no index runs
        // past either; legCount 3 with a two-entry list fills legs 1 and 2 and leaves leg 3's
        // progress bar showing. A missing or null Time shows an empty label.
        for (i in 0 until minOf(legCount, legInfoList.size, etaLabels.size)) {
            etaLabels[i].text = legInfoList[i]["Time"]?.toString() ?: ""
            etaLabels[i].visibility = View.VISIBLE
            progressBars[i].visibility = View.GONE
        }
    }

    companion object {
        /**
         * A stop tap calls setExpandState(1) on the activity's route detail view and animates its
         * map overlay to the stop. A stop with latitude or longitude exactly 0.0 is treated as
         * having no position and only logged; the view argument is used just to reach its
         * activity.
         */
        fun onPointClicked(
            view: RouteSearchP2pDetailView,
            data: MapMarker
        ) {
            UiHelper.logDebug("Route clicked Data Position" + data.index)
            if (data.latitude != 0.0 && data.longitude != 0.0) {
                view.activity.getRouteSearchP2PDetailView().setExpandState(1)
                view.activity.getRouteSearchP2PDetailView().mapOverlayController.animateTo(data.latitude, data.longitude)
            }
        }

        fun onWalkRouteClicked(
            view: RouteSearchP2pDetailView,
            data: AccessInfo
        ) {
            var routeName =""
            // Levels 0, 1 and 2 map to walking_line_1 to walking_line_3 and level 3 to
            // walking_line_dest; any other level leaves the name empty and still reaches
            // focusLine.
            when(data.level){
                0->{
                    routeName = "walking_line_1"
                }
                1->{
                    routeName = "walking_line_2"
                }
                2->{
                    routeName = "walking_line_3"
                }
                3->{
                    routeName = "walking_line_dest"
                }
            }
            // Unlike onPointClicked there is no coordinate check; the step's seq is focused on the
            // chosen line after setExpandState(1).
            view.activity.getRouteSearchP2PDetailView().setExpandState(1)
            view.activity.getRouteSearchP2PDetailView().mapOverlayController.focusLine(data.seq, routeName)
            UiHelper.logDebug("Route clicked Data Position${data.level}||${data.seq}")
        }
    }
    /**
     * A leg's ETA shown in two places, emptied when the MTR leg's answer is dropped
     * (RouteSearchP2PDetailPresenter): legNEtaView the leg's ETA label in its info row (emptied and
     * hidden, as the reset does), legNDetailEtaView the leg's expanded stop list (drawn again from
     * its data, whose time the presenter has just emptied; none before the first build has drawn it).
     */
    inner class EtaView(private val onClear: () -> Unit) {
        /**
         * Runs the stored lambda each time it is called; clearing twice repeats the same work.
         */
        fun clear() = onClear()
    }
    /**
     * Empties and hides one ETA label but, unlike resetExpandState, leaves its progress bar as it
     * is.
     */
    private fun labelEta(label: TextView) = EtaView { label.text = ""; label.visibility = View.GONE }
    /**
     * Each read builds a new EtaView around the label, so two reads never give the same instance.
     */
    val leg1EtaView: EtaView get() = labelEta(binding.routeSearchP2pDetailInfoLeg1EtaLabel)
    val leg2EtaView: EtaView get() = labelEta(binding.routeSearchP2pDetailInfoLeg2EtaLabel)
    val leg3EtaView: EtaView get() = labelEta(binding.routeSearchP2pDetailInfoLeg3EtaLabel)
    /**
     * The isInitialized check matters because the expand adapter is lateinit; without it clear()
     * would throw UninitializedPropertyAccessException. notifyDataSetChanged redraws the list from
     * whatever data the adapter holds now.
     */
    val leg1DetailEtaView: EtaView get() = EtaView { if (::leg1ExpandAdapter.isInitialized) leg1ExpandAdapter.notifyDataSetChanged() }
    val leg2DetailEtaView: EtaView get() = EtaView { if (::leg2ExpandAdapter.isInitialized) leg2ExpandAdapter.notifyDataSetChanged() }
    val leg3DetailEtaView: EtaView get() = EtaView { if (::leg3ExpandAdapter.isInitialized) leg3ExpandAdapter.notifyDataSetChanged() }
}
