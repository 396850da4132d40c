/*
 * Opens the screen for a transport search hit when invoked, after lowercasing the category. For
 * "taxi", it reuses or creates the taxi view, selects the district tab named by subCategory and
 * opens it. Every other category lazily creates the transport and transport-info views and shows
 * the matching info menu and tab; bus, gmb and ferry also schedule a follow-up 250 ms later. For
 * lrt and mtr, the route and stop decide whether a stop ETA, a route's stops or the plain route
 * list opens. The two Ref holders are read only when invoke runs, so values set in them after
 * construction are used.
 */
package app.util2

import app.bottommenu.LrtEtaView
import app.bottommenu.MtrEtaView
import app.click.LrtRouteView
import app.click.RouteStopInfo
import app.taxi.TaxiView
import app.transport.CompanySelectLambda
import app.transport.TransportInfoView
import app.transport.TransportView
import app.ui4.HorizontalTabBar
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import java.util.Locale
import kotlin.jvm.internal.Ref
import app.route.MtrRoute
import mtr.view.RouteViewHolder

/**
 * Opens the view for a search result: the taxi view for the "taxi" category, otherwise the
 * transport info view with the matching menu, route and stop.
 */
class TransportSearchAction(
    private val category: String?,
    private val subCategory: String?,
    private val activity: MainActivity,
    private val cachedRouteName: Ref.ObjectRef<String?>,
    private val stop: String?,
    private val cachedServiceType: Ref.ObjectRef<String?>,
    private val numeric: String?
) : () -> Unit {
    /**
     * Every !! throws NullPointerException on null. The taxi path needs only category and
     * subCategory, but every other path needs all constructor values and both Ref elements to be
     * non-null, even for categories that ignore some of them.
     */
    override fun invoke() {
        val category = category!!.lowercase(Locale.ROOT)
        val locale = Locale.ROOT
        when (category.lowercase(locale)) {
            "taxi" -> {
                // The district match ignores case: "KLN" becomes "kln" and selects tab 2, while an
                // empty or unknown value selects tab 0.
                val taxiSubCat = when (subCategory!!.lowercase(locale)) {
                    "hki" -> 1
                    "nt" -> 3
                    "kln" -> 2
                    "szb" -> 4
                    else -> 0
                }
                // The taxi view is created once and kept on the activity, so later searches reuse
                // it.
                if (activity.taxiViewInstance == null) activity.taxiViewInstance = TaxiView(activity)
                activity.taxiView().open("homeView")
                activity.taxiView().resetView()
                activity.taxiView().applyTaxiTypeFilter()
                activity.taxiView().let { tv ->
                    tv.onMenuSelected(taxiSubCat)
                    // Setting selectedIndex before refreshTabs makes the redrawn tab bar highlight
                    // the same tab that onMenuSelected showed.
                    tv.menuScroll.selectedIndex = taxiSubCat
                    HorizontalTabBar.refreshTabs(tv.menuScroll)
                }
                activity.openView(activity.taxiView().getExpandView())
                // Variant 1 of DeferredActionLambda calls resetView again 500 ms after the view is
                // opened.
                activity.runDelayed(500L, DeferredActionLambda(activity, 1))
            }
            else -> {
                // Each view is created only when the activity does not have one yet.
                if (!activity.isTransportViewInitialized()) activity.transportViewInstance = TransportView(activity)
                if (!activity.isTransportInfoViewInitialized()) activity.transportInfoViewInstance = TransportInfoView(activity)
                val transportView = activity.transportView()
                val subCategory = subCategory!!
                val route = cachedRouteName.element!!
                val stop = stop!!
                val serviceType = cachedServiceType.element!!
                val numeric = numeric!!
                // The listeners and view mode 1 are set, and the info view is initialized with an
                // empty argument, before any menu is chosen.
                transportView.setupClickListeners()
                transportView.setViewMode(1)
                val mainActivity = transportView.activity
                mainActivity.transportInfoView().initView("")
                val transportInfoView = mainActivity.transportInfoView()
                val infoActivity = transportInfoView.activity
                // Comparisons from here on use the lowercased category, so branch names match in
                // any case.
                val isMtr = category == "mtr"
                val isLrt = category == "lrt"
                // Categories other than mtr and lrt show the expanded transport view first. A
                // category with no branch below, such as "cable", ends with only this view and no
                // menu change.
                if (!isMtr && !isLrt) {
                    infoActivity.showView(
                        infoActivity.transportView().getExpandView(),
                        "TransportViewInitialized", "", false
                    )
                }
                val routeVal = route
                when (category) {
                    "gmb" -> {
                        // The menu indices used here are bus 1, gmb 2, ferry 3, tram 4, taxi 5,
                        // rmb 6, and 0 for lrt and mtr. setMenuScrollPosition is passed
                        // currentMenu, so currentMenu must be set first.
                        transportInfoView.currentMenu = 2
                        transportInfoView.showMenu(2, false)
                        // The gmb company selection is queued 250 ms later with variant 1; bus
                        // makes the same call with variant 0.
                        when (transportInfoView.setMenuScrollPosition(transportInfoView.currentMenu)) {
                            else -> infoActivity.runDelayed(250L, CompanySelectLambda(transportInfoView, subCategory, routeVal, serviceType, numeric, 1))
                        }
                    }
                    "rmb" -> {
                        transportInfoView.currentMenu = 6
                        transportInfoView.showMenu(6, false)
                        transportInfoView.setMenuScrollPosition(transportInfoView.currentMenu)
                    }
                    "lrt" -> {
                        transportInfoView.currentMenu = 0
                        transportInfoView.showMenu(0, false)
                        transportInfoView.setMenuScrollPosition(transportInfoView.currentMenu)
                        // The route is uppercased for every lookup; for example, "all" becomes
                        // "ALL", which then skips getRouteId below.
                        val uppercaseRoute = route.uppercase(locale)
                        val languageCode = infoActivity.getString(R.string.transport_LRT)
                        // This label, the transport_LRT string in parentheses, is passed to each
                        // RouteStopInfo.
                        val lrtRoute = "(" + languageCode + ")"
                        if (infoActivity.lrtRouteViewInstance == null) {
                            infoActivity.lrtRouteViewInstance = LrtRouteView(infoActivity)
                        }
                        infoActivity.lrtRouteView().showRouteList()
                        // There are four cases, depending on which inputs are non-empty and known.
                        // Route and stop together give that route's ETA at the stop, a route alone
                        // gives its stop list, a stop alone gives the ETA across "ALL" routes, and
                        // otherwise the route list opens. For example, route "" with a known stop
                        // takes the third case.
                        if (uppercaseRoute != "" && stop != "" && TransportInfoView.routeExists(uppercaseRoute) && TransportInfoView.stopExists(stop)) {
                            val lrtRouteId = if (uppercaseRoute != "ALL") TransportInfoView.getRouteId(uppercaseRoute) else "ALL"
                            infoActivity.lrtRouteView().showRouteStops(RouteStopInfo(lrtRouteId, lrtRoute, uppercaseRoute, "", stop))
                            if (!infoActivity.isLrtEtaViewInitialized()) infoActivity.lrtEtaViewInstance = LrtEtaView(infoActivity)
                            infoActivity.lrtEtaView().setupView(stop, "LRTRouteView", lrtRouteId, uppercaseRoute, "")
                            infoActivity.openView(infoActivity.lrtEtaView().getEtaView())
                        } else if (uppercaseRoute != "" && TransportInfoView.routeExists(uppercaseRoute)) {
                            val lrtRouteId = if (uppercaseRoute != "ALL") TransportInfoView.getRouteId(uppercaseRoute) else "ALL"
                            infoActivity.lrtRouteView().showRouteStops(RouteStopInfo(lrtRouteId, lrtRoute, uppercaseRoute, "", ""))
                            infoActivity.openView(infoActivity.lrtRouteView().getRouteLayout())
                        } else if (stop != "" && TransportInfoView.stopExists(stop)) {
                            infoActivity.lrtRouteView().showRouteStops(RouteStopInfo("ALL", lrtRoute, "ALL", "", stop))
                            if (!infoActivity.isLrtEtaViewInitialized()) infoActivity.lrtEtaViewInstance = LrtEtaView(infoActivity)
                            infoActivity.lrtEtaView().setupView(stop, "LRTRouteView", "ALL", "ALL", "")
                            infoActivity.openView(infoActivity.lrtEtaView().getEtaView())
                        } else {
                            infoActivity.openView(infoActivity.lrtRouteView().getRouteLayout())
                        }
                    }
                    "mtr" -> {
                        val uppercaseRoute = route.uppercase(locale)
                        val mtrNameLang = when {
                            Main.languageCode == "EN" -> "NAMEE"
                            Main.languageCode == "SC" -> "NAMES"
                            else -> "NAMEC"
                        }
                        // Only the column name is spliced into the SQL, and it is one of three
                        // fixed names chosen by language code. The line code goes in as a bound
                        // parameter.
                        val query = "SELECT $mtrNameLang FROM MTR_POLYU_LINE WHERE MTR_LINECODE = ?"
                        val queryParams = arrayListOf<Map<Char, String>>(hashMapOf('s' to uppercaseRoute))
                        // This throws NullPointerException if the transport database has not been
                        // opened.
                        val databaseHandle = Main.transportDatabase!!
                        val queryResult = UiHelper.runQuery(query, queryParams, databaseHandle)
                        // If no line matches, routeName stays empty; a matching row with a null
                        // field throws at !!.
                        var routeName = if (queryResult.size > 0) {
                            UiHelper.getResultField(0, mtrNameLang, queryResult)!!
                        } else ""
                        transportInfoView.currentMenu = 0
                        transportInfoView.showMenu(0, false)
                        transportInfoView.setMenuScrollPosition(transportInfoView.currentMenu)
                        if (!infoActivity.isMtrRouteViewInitialized()) infoActivity.mtrRouteViewInstance = RouteViewHolder(infoActivity, 9)
                        // Any earlier selection is cleared before the cascade below selects a new
                        // one.
                        infoActivity.mtrRouteView().resetSelection()
                        // Unlike lrt, a route counts as known when the table gave it a name, and a
                        // stop counts when isStopOnMtrLine accepts it. For example, an unknown
                        // code "XYZ" with a known stop yields routeName "" and falls to the
                        // stop-only case, which selects "ALL".
                        if (uppercaseRoute != "" && stop != "" && routeName != "" && TransportInfoView.isStopOnMtrLine(stop)) {
                            infoActivity.mtrRouteView().select(MtrRoute(uppercaseRoute, "", "", routeName, stop))
                            if (!infoActivity.isMtrEtaViewInitialized()) infoActivity.mtrEtaViewInstance = MtrEtaView(infoActivity)
                            infoActivity.mtrEtaView().setup(stop, uppercaseRoute, "", "MTRRouteView")
                            infoActivity.openView(infoActivity.mtrEtaView().getMtrEtaView())
                        } else if (uppercaseRoute != "" && routeName != "") {
                            infoActivity.mtrRouteView().select(MtrRoute(uppercaseRoute, "", "", routeName, ""))
                            infoActivity.openView(infoActivity.mtrRouteView().getExpandView())
                        } else if (stop != "" && TransportInfoView.isStopOnMtrLine(stop)) {
                            infoActivity.mtrRouteView().select(MtrRoute("ALL", "", "", routeName, stop))
                            if (!infoActivity.isMtrEtaViewInitialized()) infoActivity.mtrEtaViewInstance = MtrEtaView(infoActivity)
                            infoActivity.mtrEtaView().setup(stop, "ALL", "", "MTRRouteView")
                            infoActivity.openView(infoActivity.mtrEtaView().getMtrEtaView())
                        } else {
                            infoActivity.openView(infoActivity.mtrRouteView().getExpandView())
                        }
                    }
                    "tram" -> {
                        transportInfoView.currentMenu = 4
                        transportInfoView.showMenu(4, false)
                        transportInfoView.setMenuScrollPosition(transportInfoView.currentMenu)
                    }
                    "ferry" -> {
                        transportInfoView.currentMenu = 3
                        transportInfoView.showMenu(3, false)
                        transportInfoView.setMenuScrollPosition(transportInfoView.currentMenu)
                        // Like bus and gmb, ferry defers its follow-up by 250 ms, passing
                        // subCategory to CallbackTask variant 1.
                        infoActivity.runDelayed(250L, androidx.window.layout.CallbackTask(1, transportInfoView, subCategory))
                    }
                    "taxi" -> {
                        transportInfoView.currentMenu = 5
                        transportInfoView.currentChildMenu = 0
                        transportInfoView.showMenu(5, false)
                        transportInfoView.setMenuScrollPosition(transportInfoView.currentMenu)
                        transportInfoView.selectTaxiMenu(transportInfoView.currentChildMenu)
                    }
                    "bus" -> {
                        transportInfoView.currentMenu = 1
                        transportInfoView.showMenu(1, false)
                        transportInfoView.setMenuScrollPosition(transportInfoView.currentMenu)
                        // Bus passes the same route, service type and number as gmb, but with
                        // variant 0.
                        infoActivity.runDelayed(250L, CompanySelectLambda(transportInfoView, subCategory, routeVal, serviceType, numeric, 0))
                    }
                }
            }
        }
    }
}
