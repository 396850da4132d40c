/*
 * Bottom sheet that lets the user switch between map layer panels through a horizontal tab bar.
 * menuViewMapping keys are string resource ids that serve both as tab labels and as selection
 * keys, and selectedMode holds the current key, stored in shared preferences between openings.
 * Construction inflates and binds the sheet's views. show(fromView) rebuilds the panel set for the
 * calling screen, builds the tabs and renders the chosen panel through refreshContent. Dismissing
 * clears the map controller's target, tears the panels down and then runs layerMenu.
 */
package app.maplayer

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.galbefen.MainActivity
import com.galbefen.R
import com.galbefen.databinding.MapLayerButtonDialogBinding

import app.map.overlays.MapLayerController
import app.maplayer2.DrivingMapLayer
import app.maplayer2.LiveTrafficPanel
import app.maplayer2.MapLayerMapDisplayLayerView
import app.maplayer2.RideMapLayer
import app.maplayer2.WalkLayer
import app.base.BaseTask
import app.maplayer.MapLayer
import app.ui.SpecialEffectsUtils
import app.ui3.ConsumeTouchListener
import app.ui4.HeaderScrollCallback
import app.ui4.HorizontalTabBar
import app.util2.Helpers
import app.util2.UiHelper
import com.google.android.material.bottomsheet.BottomSheetDialog

import kotlin.math.max

class MapLayerButtonDialog(context: MainActivity) {
    companion object {
    }

    private val activity: MainActivity = context
    val dialog = BottomSheetDialog(activity)
    private lateinit var menuScroll: HorizontalTabBar
    private lateinit var mapLayerButtonDialogMenuScrollView: LinearLayout
    private lateinit var mapLayerButtonDialogContentView: ScrollView
    private lateinit var mapLayerButtonDialog: LinearLayout
    private lateinit var mapLayerButtonDialogTopMenu: LinearLayout
    /**
     * Built with mapOf, which keeps insertion order, so the key order here is the tab order.
     */
    private var menuViewMapping: Map<Int, MapLayer>
    /**
     * A string resource id that may not be a key of the current mapping; refreshContent then falls
     * back to live traffic conditions.
     */
    private var selectedMode: Int
    /** What the screen that opened the dialog does when it closes (its map follows the new layers). */
    @set:JvmName("assignLayerMenu")
    var layerMenu: BaseTask? = null
    var listener: BaseTask?
        get() = layerMenu
        set(value) { layerMenu = value }
    private var fromView: String

    init {
        val inflateView = LayoutInflater.from(activity)
        // Every show call replaces this mapping, and no show branch includes the general_map
        // entry.
        menuViewMapping = mapOf(R.string.general_map to MapLayerMapDisplayLayerView(activity),
            R.string.live_traffic_conditions to LiveTrafficPanel(activity,""),
            R.string.ride to RideMapLayer(activity,""),
            R.string.drive to DrivingMapLayer(activity),
            R.string.walk to WalkLayer(activity)
        )
        // The stored value is a numeric string; toInt throws NumberFormatException if anything
        // non-numeric was saved under this key.
        selectedMode = UiHelper.getSharedPreferencesStr2(activity, "last_map_layer_mode", "2131952196")!!.toInt()

        fromView = ""
        val view = inflateView.inflate(R.layout.map_layer_button_dialog, null, false)
        val binding = MapLayerButtonDialogBinding.bind(view)

        dialog.apply {
            // Android requires window features to be requested before content is set, so this must
            // come before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(binding.root)
        }
        // Looked up on the dialog, so this only works after setContentView above.
        mapLayerButtonDialogMenuScrollView = dialog.findViewById<LinearLayout>(R.id.map_layer_button_dialog_menu_scroll_view)!!
        mapLayerButtonDialogContentView = dialog.findViewById<ScrollView>(R.id.map_layer_button_dialog_content_view)!!
        mapLayerButtonDialog = dialog.findViewById<LinearLayout>(R.id.map_layer_button_dialog)!!
        mapLayerButtonDialogTopMenu = dialog.findViewById<LinearLayout>(R.id.map_layer_button_dialog_top_menu)!!
    }

    /**
     * Example: if the stored mode is drive and the dialog is opened from "TransportView", drive is
     * not a key, so selectedMode becomes live traffic. That fallback is not written back to
     * preferences.
     */
    fun refreshContent(){
        mapLayerButtonDialogContentView.removeAllViews()
        if(!menuViewMapping.containsKey(selectedMode)){
            selectedMode =  R.string.live_traffic_conditions
        }
        val selectedModeStr = activity.getString(selectedMode)
        // Only the drive panel receives fromView. The branch compares resolved texts, not resource
        // ids.
        if(selectedModeStr == activity.getString(R.string.drive)){
            menuViewMapping[selectedMode]!!.onShowAsync(fromView)
        }
        else{
            menuViewMapping[selectedMode]!!.onShowAsync()
        }
        mapLayerButtonDialogContentView.addView(menuViewMapping[selectedMode]!!.onCreateView())
        // The layers' switches take their taps and the content scrolls under a drag: the touch is not swallowed.
        val mapLayerIsClickable = true
        mapLayerButtonDialogContentView.setOnTouchListener(ConsumeTouchListener(mapLayerIsClickable))
    }

    /**
     * Same effect as assigning layerMenu. The property's JVM setter is renamed to assignLayerMenu
     * so it does not clash with this method's signature.
     */
    fun setLayerMenu(task: BaseTask?) {
        layerMenu = task
    }

    /**
     * Builds new panel instances on every call, so each opening starts from fresh panels. Some of
     * them receive fromView.
     */
    fun show(fromView: String) {
        SpecialEffectsUtils.logConcat("fromView map layer dialog fromView: ", fromView)
        this.fromView = fromView
        // Example: "NearbyCarParkView" yields two tabs, live traffic and drive. Every branch lists
        // live traffic first.
        when (fromView) {
            "routeSearchView" -> {
                menuViewMapping = mapOf(
                    R.string.live_traffic_conditions to LiveTrafficPanel(activity,fromView),
                    R.string.ride to RideMapLayer(activity,fromView),
                    R.string.drive to DrivingMapLayer(activity),
                    R.string.walk to WalkLayer(activity)
                )
            }
            "TransportView", "routeDetailView" -> {
                menuViewMapping = mapOf(
                    R.string.live_traffic_conditions to LiveTrafficPanel(activity,fromView),
                    R.string.ride to RideMapLayer(activity,fromView)
                )
            }
            "NearbyCarParkView", "OnStreetParkingView" -> {
                menuViewMapping = mapOf(
                    R.string.live_traffic_conditions to LiveTrafficPanel(activity),
                    R.string.drive to DrivingMapLayer(activity)
                )
            }
            else -> {
                menuViewMapping = mapOf(
                    R.string.live_traffic_conditions to LiveTrafficPanel(activity),
                    R.string.ride to RideMapLayer(activity,fromView),
                    R.string.drive to DrivingMapLayer(activity),
                    R.string.walk to WalkLayer(activity)
                )
            }
        }
        // Opens fully, and a drag down dismisses the sheet instead of stopping at a collapsed
        // state.
        dialog.behavior.apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            skipCollapsed = true
        }
        // Drops the tab bar left by an earlier show before adding a new one.
        mapLayerButtonDialogMenuScrollView.removeAllViews()
        val innerScroll = HorizontalScrollView(activity)
        menuScroll = HorizontalTabBar(activity, innerScroll)
        menuScroll.apply {
            layoutType = "BUTTON"
            // indexOf gives -1 for a key not in the mapping, and max clamps it to 0. That is the
            // live traffic tab, matching refreshContent's fallback.
            selectedIndex = max(menuViewMapping.keys.indexOf(selectedMode), 0)
            renderTabs(menuViewMapping.keys.map {
                UiHelper.logDebug("menuViewMapping.keys.map: " + it)
                activity.getString(it)  }.toTypedArray())
            tabSelectionListener = object : HeaderScrollCallback {
                override fun onTabSelected(position: Int) {
                    // Maps the tab index back to its key through the mapping's iteration order.
                    selectedMode = menuViewMapping.keys.elementAt(position).toInt()
                    // Kept for the next opening (read in init).
                    UiHelper.setSharedPreferencesString(activity, "last_map_layer_mode", selectedMode)
                    // The bar leaves marking the picked tab to its listener (as the taxi page's tab listeners do).
                    menuScroll.selectedIndex = position
                    HorizontalTabBar.refreshTabs(menuScroll)
                    refreshContent()
                }
            }
        }
        mapLayerButtonDialogMenuScrollView.addView(innerScroll)
        // Renders the panel for selectedMode before the dialog is shown.
        refreshContent()

        // Set on every show, replacing the previous listener.
        dialog.setOnDismissListener(DismissListener(this))

        // The top menu acts as the close button, and its description announces it as such.
        mapLayerButtonDialogTopMenu.setOnClickListener(ClickListener())
        Helpers.setContentDescription( activity.getString(R.string.talkback_close),
            activity.getString(R.string.talkback_button), mapLayerButtonDialogTopMenu)
        mapLayerButtonDialog.setBackgroundColor(UiHelper.getColorResource(activity, 3))
        dialog.show()
    }

    private inner class ClickListener : View.OnClickListener{        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Steps run in this order: the map controller's target is reset to LAYER_NONE, the tab bar and
     * every panel are dismissed, the content is cleared, and only then does layerMenu run.
     */
    private inner class DismissListener(private val mapLayerButtonDialog: MapLayerButtonDialog) : DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            val mapLayerController = MapLayerController.getInstance()
            mapLayerController.setTargetView(MapLayerController.LAYER_NONE)
            // menuScroll is initialized by show before this listener is installed, so it is set by
            // the time a dismiss arrives.
            menuScroll.onDismissView()
            for(mapLayerView in menuViewMapping.values){
                val mapLayer: MapLayer = mapLayerView
                mapLayer.onDismissView()
            }
            mapLayerButtonDialogContentView.removeAllViews()
            layerMenu?.execute()
        }
    }
    /** Whether the panel is on screen. */
    val isShowing: Boolean get() = dialog.isShowing
}
