/*
 * Shows the drop-in module's indoor map inside a container of a title-less activity and opens it
 * on the venue whose id arrives in the intent extras. onCreate inflates the layout, wraps it in a
 * binding and registers one DropInTaps object for all four listener kinds, then starts the
 * DropInView. The view's start callback hands the navigation controller to DropInTaps, which
 * ignores taps until then. The back key finishes the activity, and so does closing the venue
 * screen.
 */
package com.galbefen.activity

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import app.binding.BottomFilterDialogBinding
import callbacks.AnnouncementClickListener
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.interfaces.INaviController
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.beans.PoiInfo
import com.bramerel.dropin.core.beans.SearchResult
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.beans.VenueInfo
import com.bramerel.dropin.core.event.PoiEventListener
import com.bramerel.dropin.core.event.SearchByCategoryEventListener
import com.bramerel.dropin.core.event.SearchByKeywordEventListener
import com.bramerel.dropin.core.event.VenueEventListener
import com.bramerel.dropin.core.ui.DropInView
import com.bramerel.dropin.core.ui.route.Routes
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute
import com.bramerel.dropin.core.ui.screen.dispatch.DispatchRoute
import com.bramerel.dropin.core.ui.screen.navigation.RouteNavigationRoute
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByCategoryRoute
import com.bramerel.dropin.core.ui.screen.search.SearchByKeywordRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.galbefen.Main
import com.galbefen.R
import util.ViewFinder
import app.util2.UiHelper
import androidx.core.view.ViewCompat

class BramerelMapActivity : AppCompatActivity() {
   lateinit var mainLayout: BottomFilterDialogBinding
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        UiHelper.initScreenMetrics(this)
        UiHelper.applyLocale(this, Main.languageCode)
        val view: View = layoutInflater.inflate(R.layout.bramerel_map_activity, null, false)
        // Without mainContainer nothing is shown, and the method ends by throwing a
        // NullPointerException naming that resource.
        val mainContainer: View? = ViewFinder.findChildViewById(view, R.id.mainContainer)
        if (mainContainer != null) {
            this.mainLayout = BottomFilterDialogBinding(view as LinearLayout)
            setContentView(view)
            // Only on API 35 and above are insets handled by a listener and the root's background
            // coloured from UiHelper's colour for 16; lower levels keep the layout's defaults.
            if (Build.VERSION.SDK_INT >= 35) {
                val rootId: View = mainLayout.rootView
                val handler = AnnouncementClickListener(3)
                ViewCompat.setOnApplyWindowInsetsListener(rootId, handler)
                val backgroundView: View = mainLayout.rootView
                backgroundView.setBackgroundColor(UiHelper.getColorResource(this as Context, 16))
            }
            // Extras are read on every creation, a recreation too, so the indoor map is built again;
            // "name" and "id" must be present or the non-null assertions throw.
            if (getIntent() != null) {
                val extra: Bundle? = getIntent().getExtras()
                if (extra != null) {
                    val name: String = extra.getString("name")!!
                    val id: String = extra.getString("id")!!
                    val back: Boolean = extra.getBoolean("backToHome")
                    // The drop-in module's indoor map, opened on the PTI's venue once its UI is up.
                    DropInUISDKImpl.init(this)
                    // The close action is this activity's finish, so closing the venue screen ends
                    // the page.
                    val taps = DropInTaps(::finish)
                    DropInUISDKImpl.setVenueEventListener(taps)
                    DropInUISDKImpl.setPoiEventListener(taps)
                    DropInUISDKImpl.setSearchByKeywordEventListener(taps)
                    DropInUISDKImpl.setSearchByCategoryEventListener(taps)
                    // The view is added to the container before start is called. The venue is
                    // opened from the start callback only when the current screen is the dispatch
                    // route, so any other starting screen is left as it is.
                    val dropIn = DropInView(this)
                    (mainContainer as ViewGroup).addView(dropIn)
                    dropIn.start(DIConfig()) {
                        taps.navi = it
                        if (it.getCurrentScreenName() == DispatchRoute::class.qualifiedName) it.navigateTo(VenueDetailRoute(id))
                    }
                }
            }
            return
        }
        throw NullPointerException("Missing required view with ID: ".plus(view.getResources().getResourceName(R.id.mainContainer)))
    }

    /**
     * Key code 4 is KeyEvent.KEYCODE_BACK. Only its first, non-repeated press finishes the
     * activity and reports the event handled; every other key or repeat returns false without
     * calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != 4 || event.getRepeatCount() != 0) {
            return false
        }
        finish()
        return true
    }

    companion object
}

/**
 * The drop-in screens' taps that the PTI's page answers, each with the module's screen for it: the
 * search bar, a category, a POI (row or search result), Direction and the venue's and POI's close;
 * the rest do nothing.
 */
private class DropInTaps(private val close: () -> Unit) : VenueEventListener, PoiEventListener, SearchByKeywordEventListener, SearchByCategoryEventListener {
    /**
     * Null until the start callback in onCreate sets it, so taps that arrive earlier are dropped
     * by open.
     */
    var navi: INaviController? = null
    private fun open(route: Routes) { navi?.navigateTo(route) }
    override fun onSearchByKeyword(venueId: String) = open(SearchByKeywordRoute(venueId))
    override fun onSearchByCategory(venueId: String, category: Pair<String, String>) = open(SearchByCategoryRoute(venueId, category = category))
    override fun onShopClick(poiId: String) = open(PoiDetailRoute(poiId))
    /**
     * A result with a POI id opens that POI's detail. Without one it opens the building's detail,
     * and a result with neither throws on the buildingId assertion.
     */
    override fun onResultClick(searchResult: SearchResult) = open(searchResult.poiId?.let { PoiDetailRoute(it) } ?: BuildingDetailRoute(searchResult.buildingId!!))
    override fun onDirect(directPoint: DirectPoint, venueId: String) = open(RouteNavigationRoute(desPoint = directPoint, boundVenueId = venueId))
    override fun onBuildingClick(buildingId: String) {}
    override fun onEventClick(eventId: String) {}
    override fun onClose(venueInfo: VenueInfo?) = close()
    /**
     * The POI screen's close goes back one screen instead of ending the activity, unlike the
     * venue's close.
     */
    override fun onClose(poiInfo: PoiInfo?) { navi?.navigateUp() }
    override fun onClose(info: Any?) {}
    override fun onShare(venueInfo: VenueInfo, link: String) {}
    override fun onShare(poiInfo: PoiInfo, link: String) {}
    override fun onShareLocation(shareLocationInfo: ShareLocationInfo, link: String) {}
}
