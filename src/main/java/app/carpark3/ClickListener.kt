/*
 * Routes clicks from many screens through one View.OnClickListener, where the integer kind picks
 * the action and target is the object that action works on. onClick casts target to the type its
 * kind expects, so the pair given to the constructor must match, or the cast throws
 * ClassCastException. Most kinds close a dialog or call goBack on the owning MainActivity. Kind 4
 * runs a supplied lambda, kind 22 changes the snapshot column count, kind 24 recentres a map, and
 * any other kind falls through to the way-finder branch.
 */
package app.carpark3

import android.app.Dialog
import android.location.Location
import android.view.View
import app.binding.PtRouteSearchDetail
import app.binding.TrafficSignDialog
import app.bottommenu.MainLayoutController
import app.bottommenu.TrafficLayoutHelper
import app.cctv2.SnapshotPanel
import app.cycling.CyclingView
import app.dialog.CloseableDialogHelper
import app.header.HeaderScrollBinding
import app.home.ShortcutSettingManager
import app.announcement.AnnouncementView
import app.map3.MapScreen
import app.maplayer.MapLayerButtonDialog
import app.mapview.MapPlaceholderView
import app.poi.HelpPageController
import app.poi.PoiCategoryDialog
import app.poi.PoiCategoryDialog2
import app.settings.FeedbackView
import app.settings.SettingContentView
import app.oblalio.OblaLioView2
import app.ui4.NewWebView
import app.util2.UiHelper
import app.wayfinder.LocationOverlay
import app.wayfinder.WayFinderController
import com.galbefen.MainActivity

// Shared click listener; "kind" selects which action runs on "target".
class ClickListener : View.OnClickListener {

    /**
     * Held as Any because its real type depends on kind, and onClick casts it again on every
     * click.
     */
    val target:Any
    val kind:Int
    /**
     * Wraps a plain lambda as kind 4, so the click calls it with the clicked view.
     */
    constructor(target:(View?)->Unit) : this(4,target)

    constructor(kind:Int,target:Any) {
        this.target = target
        this.kind = kind
    }

    /**
     * Tests kind in a fixed chain of branches. A kind with no branch of its own, such as 25 or -1,
     * reaches the final else and is treated as a WayFinderController.
     */
    override fun onClick(view: View?) {
        if(kind == 0) {
            (target as NearbyCarparkView).navigator.showDialog("nearbyCarParkContentView", "NEARBY")
        } else if(kind == 1) {
            (target as MapLayerButtonDialog).dialog.dismiss()
        } else if(kind == 5) {
            (target as MainLayoutController).activity.goBack()
        } else if(kind == 2) {
            val helper = target as CloseableDialogHelper
            helper.dialog.dismiss()
        } else if(kind == 3) {
            (target as NewWebView).setWebViewVisible(false)
        } else if(kind == 4) {
            // The one-argument constructor always stores a lambda under kind 4, and that lambda
            // receives the clicked view, which may be null.
            val callback = target as (View?)->Unit
            callback(view)
        } else if(kind == 6) {
            (((target as HeaderScrollBinding).nearbyCarparkContentLabel as View).context as MainActivity).goBack()
        } else if(kind == 7) {
            val activity = (target as PtRouteSearchDetail).context as MainActivity
            // Resets the panel only when bindingOrNull shows that a binding exists, and goBack
            // runs either way.
            if(activity.bindingOrNull != null) {
                activity.binding.panel.reset()
            }
            activity.goBack()
        } else if(kind == 8) {
            (target as TrafficLayoutHelper).activity.goBack()
        } else if(kind == 9) {
            (target as MapScreen).activity.goBack()
        } else if(kind == 10) {
            ((target as TrafficSignDialog).dialog as Dialog).dismiss()
        } else if(kind == 11) {
            (target as MapPlaceholderView).activity.goBack()
        } else if(kind == 12) {
            (target as ShortcutSettingManager).activity.goBack()
        } else if(kind == 13) {
            ((target as app.announcement.AnnouncementViewBinding).context as MainActivity).goBack()
        } else if(kind == 14) {
            (target as PoiCategoryDialog).activity.goBack()
        } else if(kind == 15) {
            (target as PoiCategoryDialog2).activity.goBack()
        } else if(kind == 16) {
            ((target as CyclingView).activity as MainActivity).goBack()
        } else if(kind == 17) {
            (target as HelpPageController).activity.goBack()
        } else if(kind == 18) {
            ((target as AnnouncementView).activity as MainActivity).goBack()
        } else if(kind == 19) {
            ((target as AnnouncementView).activity as MainActivity).goBack()
        } else if(kind == 20) {
            (target as FeedbackView).activity.goBack()
        } else if(kind == 21) {
            (target as SettingContentView).activity.goBack()
        } else if(kind == 22) {
            val panel = target as SnapshotPanel
            // Cycle the number of columns through 1..3
            val columns = panel.columnCount%3+1
            // columnCount % 3 + 1 steps 1 to 2, 2 to 3 and 3 back to 1, and a count of 0 becomes
            // 1, so columns always lies in 1..3.
            panel.columnCount = columns
            val key = "snapshot:no_of_columns"
            // Stores the count and its icon as strings in shared preferences. columnIcons is
            // indexed by columns - 1, so it needs at least three entries.
            UiHelper.setSharedPreferencesString(panel.activity, key, columns.toString())
            val key2 = "snapshot:no_of_columns_icon"
            UiHelper.setSharedPreferencesString(panel.activity, key2, SnapshotPanel.columnIcons[columns-1].toString())
            panel.setHeaderButton(SnapshotPanel.columnIcons[columns-1], panel.columnButtonDescription())
            // Redraws only when districtIndex and snapshotViews both have entries. The lookup uses
            // !!, so the key taken from snapshotViews at displayMode must be in districtIndex, or
            // a NullPointerException is thrown.
            if(panel.districtIndex.size > 0 && panel.snapshotViews.size > 0) {
                val entry = panel.districtIndex[panel.snapshotViews[SnapshotPanel.displayMode]]!!
                // Takes the district code for the current languageIndex from that entry.
                val districtCode = entry[SnapshotPanel.languageIndex] as String
                panel.showSnapshots(columns, districtCode)
            }
        } else if(kind == 23) {
            val newsView = target as OblaLioView2
            newsView.activity.goBack()
        } else if(kind == 24) {
            val overlay = target as LocationOverlay
            var location: Location? = overlay.activity.currentLocation
            // When there is neither a device location nor a selected one, both marker views, under
            // keys false and true, are hidden and the map is not moved.
            if(location == null && overlay.selectedLocation == null) {
                overlay.myMarkersView[false]?.visibility = View.GONE
                overlay.myMarkersView[true]?.visibility = View.GONE
            } else {
                // A selected location takes precedence over the current one
                val selected = overlay.selectedLocation
                if(selected != null) {
                    location = selected
                }
                // Checked again because location is a var. It is non-null here, since at least one
                // of the two sources was non-null.
                if(location != null) {
                    overlay.moveMapTo(location.latitude, location.longitude, overlay.zoom)
                    overlay.updateMyLocationMarkers()
                }
            }
        } else {
            val controller = target as WayFinderController
            // Switches to the list page first unless it is already showing, then leaves with
            // goBack.
            if(controller.pageState != "wayFinderListPage") {
                controller.showListPage()
            }
            controller.activity.goBack()
        }
    }
}
