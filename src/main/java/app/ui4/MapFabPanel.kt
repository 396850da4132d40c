/*
 * Inflates the map_fab layout, checks that each required child view exists, and wraps the found
 * views in a MapFabBinding that every other method reaches through mainLayout. setupButtons is the
 * main configuration pass: it stores the caller's view name in fromView, attaches click listeners
 * and accessibility labels, empties the marker containers, sets visibility and optional compact
 * sizing, and fills the attribution text. addToDriveLayer, hideLayer and showLayer then adjust
 * single containers afterwards, and getMainView hands out the root sized to fill its parent.
 * Visibility of the depart and tunnel containers depends both on fromView and on the global flags
 * in Main.
 */
package app.ui4

import app.quicksearch.MapFabBinding
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.galbefen.Main
import com.galbefen.MainActivity
import com.galbefen.R
import app.click.SwitchClickListener
import app.map2.MapOverlayController
import app.map2.MapTileUtils
import util.ViewFinder
import app.util2.UiHelper

class MapFabPanel(context: MainActivity) {

    val activity: MainActivity = context
    val mainLayout: MapFabBinding
    var fromView: String
    val density: Float

    init {
        // The layout is inflated with a null parent and false, so the root is not attached here;
        // the caller places the view returned by getMainView.
        val view: View = app.text.SharedHelpers.inflateLayout(context, "from(context)", R.layout.map_fab, null, false)
        // Id of the child view currently looked up, reported when it is missing
        var missingId = R.id.mapFabButtonLayer
        // binding stays null unless every lookup in the nested chain succeeds; missingId is
        // advanced just before each lookup, so on failure it names the first view that was absent.
        var binding: MapFabBinding? = null
        if ((ViewFinder.findChildViewById(view, R.id.mapFabButtonLayer) as LinearLayout?) != null) {
            missingId = R.id.mapFabCopyRightLayer
            if ((ViewFinder.findChildViewById(view, R.id.mapFabCopyRightLayer) as LinearLayout?) != null) {
                missingId = R.id.mapFabCopyRightTv
                val copyRightTv = ViewFinder.findChildViewById(view, R.id.mapFabCopyRightTv) as TextView?
                if (copyRightTv != null) {
                    missingId = R.id.mapFabCyclingMarkerLayout
                    val cyclingMarkerLayout = ViewFinder.findChildViewById(view, R.id.mapFabCyclingMarkerLayout) as LinearLayout?
                    if (cyclingMarkerLayout != null) {
                        missingId = R.id.mapFabDirectionLayout
                        val directionLayout = ViewFinder.findChildViewById(view, R.id.mapFabDirectionLayout) as RelativeLayout?
                        if (directionLayout != null) {
                            missingId = R.id.mapFabDirectionLayoutBlurBg
                            val directionLayoutBlurBg = ViewFinder.findChildViewById(view, R.id.mapFabDirectionLayoutBlurBg) as LinearLayout?
                            if (directionLayoutBlurBg != null) {
                                missingId = R.id.mapFabDirectionLayoutImg
                                val directionLayoutImg = ViewFinder.findChildViewById(view, R.id.mapFabDirectionLayoutImg) as RelativeLayout?
                                if (directionLayoutImg != null) {
                                    missingId = R.id.mapFabDriveDepartMarkerLayout
                                    val driveDepartMarkerLayout = ViewFinder.findChildViewById(view, R.id.mapFabDriveDepartMarkerLayout) as LinearLayout?
                                    if (driveDepartMarkerLayout != null) {
                                        missingId = R.id.mapFabDriveTunnelMarkerLayout
                                        val driveTunnelMarkerLayout = ViewFinder.findChildViewById(view, R.id.mapFabDriveTunnelMarkerLayout) as FrameLayout?
                                        if (driveTunnelMarkerLayout != null) {
                                            // The root itself must be a LinearLayout; any other
                                            // root type fails here with a ClassCastException
                                            // rather than the missing-view error.
                                            val mainView = view as LinearLayout
                                            missingId = R.id.mapFabMapLayerLayout
                                            val mapLayerLayout = ViewFinder.findChildViewById(view, R.id.mapFabMapLayerLayout) as RelativeLayout?
                                            if (mapLayerLayout != null) {
                                                missingId = R.id.mapFabMapLayerLayoutBlurBg
                                                val mapLayerLayoutBlurBg = ViewFinder.findChildViewById(view, R.id.mapFabMapLayerLayoutBlurBg) as LinearLayout?
                                                if (mapLayerLayoutBlurBg != null) {
                                                    missingId = R.id.mapFabMapLayerLayoutImg
                                                    if ((ViewFinder.findChildViewById(view, R.id.mapFabMapLayerLayoutImg) as RelativeLayout?) != null) {
                                                        missingId = R.id.mapFabSpacingLayer
                                                        val spacingLayer = ViewFinder.findChildViewById(view, R.id.mapFabSpacingLayer) as LinearLayout?
                                                        if (spacingLayer != null) {
                                                            // Example: if mapFabDirectionLayout is absent,
                                                            // missingId was last set to it before that lookup,
                                                            // the chain stops there and binding stays null.
                                                            binding = MapFabBinding(copyRightTv, cyclingMarkerLayout, directionLayout,
                                                                directionLayoutBlurBg, directionLayoutImg, driveDepartMarkerLayout,
                                                                driveTunnelMarkerLayout, mainView, mapLayerLayout,
                                                                mapLayerLayoutBlurBg, spacingLayer)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (binding == null) {
            // getResourceName gives the full "package:type/name" form, so the message identifies
            // the missing view by name instead of by numeric id.
            throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        }
        mainLayout = binding
        // fromView stays empty until setupButtons stores the caller's value.
        fromView = ""
        // Cached once and used by sizeFabButtons to convert dp to pixels.
        density = context.resources.displayMetrics.density
    }

    /**
     * Replaces the single marker in the depart or tunnel container, but only when Main.dataVersion
     * is 1 or 3 and ride mode is off; other type strings are ignored, and the keys are
     * capitalised, unlike the lowercase keys of hideLayer and showLayer.
     */
    fun addToDriveLayer(view: LinearLayout, type: String) {

        if ((Main.dataVersion == 1 || Main.dataVersion == 3) && !Main.routeRideMode) {

            if (type == "Depart") {
                // Clearing first keeps at most one marker view in each container.
                mainLayout.mapFabDriveDepartMarkerLayout.removeAllViews()
                mainLayout.mapFabDriveDepartMarkerLayout.addView(view)
            } else if (type == "Tunnel") {
                mainLayout.mapFabDriveTunnelMarkerLayout.removeAllViews()
                mainLayout.mapFabDriveTunnelMarkerLayout.addView(view)
            }
        }
    }

    /**
     * The layout params class follows each view's parent type: LinearLayout params for the button,
     * RelativeLayout params for its blur background.
     */
    fun sizeFabButtons(view: RelativeLayout, blur: LinearLayout) {

        // 48dp square buttons
        val sizePx = (48 * density).toInt()
        view.layoutParams = LinearLayout.LayoutParams(sizePx, sizePx)
        blur.layoutParams = RelativeLayout.LayoutParams(sizePx, sizePx)
    }

    fun getMainView(): LinearLayout {

        // -1 for both sizes is the value of LayoutParams.MATCH_PARENT, so the root fills its
        // parent each time it is fetched.
        app.text.SharedHelpers.setLinearLayoutSize(-1, -1, mainLayout.mapFabMainView)
        return mainLayout.mapFabMainView
    }

    /**
     * Unknown keys do nothing; "direction" hides only the image container, leaving the direction
     * button layout itself visible.
     */
    fun hideLayer(type: String) {

        when (type) {
            "spacing" -> mainLayout.mapFabSpacingLayer.visibility = View.GONE
            "depart" -> mainLayout.mapFabDriveDepartMarkerLayout.visibility = View.GONE
            "direction" -> mainLayout.mapFabDirectionLayoutImg.visibility = View.GONE
            "tunnel" -> mainLayout.mapFabDriveTunnelMarkerLayout.visibility = View.GONE
            "mapLayer" -> mainLayout.mapFabMapLayerLayout.visibility = View.GONE
            "cycling" -> mainLayout.mapFabCyclingMarkerLayout.visibility = View.GONE
        }
    }

    /**
     * Mirrors hideLayer with the same keys and the same no-op for unknown keys.
     */
    fun showLayer(type: String) {

        when (type) {
            "spacing" -> mainLayout.mapFabSpacingLayer.visibility = View.VISIBLE
            "depart" -> mainLayout.mapFabDriveDepartMarkerLayout.visibility = View.VISIBLE
            "direction" -> mainLayout.mapFabDirectionLayoutImg.visibility = View.VISIBLE
            "tunnel" -> mainLayout.mapFabDriveTunnelMarkerLayout.visibility = View.VISIBLE
            "mapLayer" -> mainLayout.mapFabMapLayerLayout.visibility = View.VISIBLE
            "cycling" -> mainLayout.mapFabCyclingMarkerLayout.visibility = View.VISIBLE
        }
    }

    /**
     * The direction button gets SwitchClickListener(7, ...) unless controlListener is non-null;
     * when mapLayerListener is null, the map layer button keeps whatever listener and description
     * it already had.
     */
    fun setupButtons(map: MapOverlayController, mapLayerListener: View.OnClickListener?,
                     controlListener: View.OnClickListener?, fromView: String) {

        this.fromView = fromView
        var listener: View.OnClickListener = SwitchClickListener(7, this, map)
        val main = activity
        if (mapLayerListener != null) {
            mainLayout.mapFabMapLayerLayout.setOnClickListener(mapLayerListener)
            // The label and the talkback suffix are joined with no separator.
            mainLayout.mapFabMapLayerLayout.contentDescription = main.getString(R.string.general_layer)  + main.getString(R.string.talkback_button)
        }
        if (controlListener != null) {
            listener = controlListener
        }
        mainLayout.mapFabDirectionLayout.setOnClickListener(listener)
        mainLayout.mapFabDirectionLayout.contentDescription = main.getString(R.string.general_location) + main.getString(R.string.talkback_button)
        // The marker containers are emptied so that later addToDriveLayer calls start fresh;
        // nothing here refills the cycling container.
        mainLayout.mapFabCyclingMarkerLayout.removeAllViews()
        mainLayout.mapFabDriveDepartMarkerLayout.removeAllViews()
        mainLayout.mapFabDriveTunnelMarkerLayout.removeAllViews()
        mainLayout.mapFabSpacingLayer.visibility = View.VISIBLE
        mainLayout.mapFabCyclingMarkerLayout.visibility = View.VISIBLE
        // Compact sizing applies only when compact mode is on and the travel mode is not
        // "CYCLING"; nothing restores the larger size, so params set by an earlier call remain.
        if (Main.compactFabMode && main.getRouteSettings().travelMode != "CYCLING") {
            sizeFabButtons(mainLayout.mapFabMapLayerLayout, mainLayout.mapFabMapLayerLayoutBlurBg)
            sizeFabButtons(mainLayout.mapFabDirectionLayout, mainLayout.mapFabDirectionLayoutBlurBg)
        }
        mainLayout.mapFabMapLayerLayout.visibility = View.VISIBLE
        mainLayout.mapFabDirectionLayoutImg.visibility = View.VISIBLE
        // Depart and tunnel markers show only outside ride mode and when fromView is exactly
        // "routeSearchView"; for example, fromView "" or "home" leaves both GONE.
        mainLayout.mapFabDriveDepartMarkerLayout.visibility = if (Main.routeRideMode || this.fromView != "routeSearchView") View.GONE else View.VISIBLE
        mainLayout.mapFabDriveTunnelMarkerLayout.visibility = if (Main.routeRideMode || this.fromView != "routeSearchView") View.GONE else View.VISIBLE
        // Restyles the attribution text on every setup pass before its text is set.
        UiHelper.applyTextStyle(mainLayout.mapFabCopyRightTv, R.dimen.font_size_little_small, 19, activity)
        // The attribution text is looked up in MapTileUtils.attributions by the current
        // Main.languageCode.
        mainLayout.mapFabCopyRightTv.text = MapTileUtils.attributions.get(Main.languageCode)
    }

}
