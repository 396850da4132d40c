/*
 * Click handler for marker-layer buttons. Each one steps a three-state mode held in Main: toilets
 * for variant 0, scenery for variant 1, and entries together with parking for any other variant. A
 * click clears the icon layout, swaps the icon and background, writes the next mode and shows a
 * toast. It then re-adds the background and icon and asks the host to refresh map overlays. The
 * modes are shared static fields, so any code reading them sees the change at once.
 */
package app.routesearch

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import com.galbefen.Main
import com.galbefen.R

class MarkerToggleListener(
    private val markerIconLayout: RelativeLayout,
    private val markerImg: ImageView,
    private val markerBlurBackground: ImageView,
    private val host: RouteSearchView,
    private val variant: Int
) : View.OnClickListener {
    // Cycles the marker mode: on -> off -> along -> on
    override fun onClick(v: View?) {
        // Only 0 and 1 pick a single layer; every other value, negatives included, falls to the
        // entry and parking branch.
        when (variant) {
            0 -> {
                // Removing both children first lets them be re-added in a fixed order below.
                // Without it, addView would throw because the images would still be attached to
                // this layout.
                markerIconLayout.removeAllViews()
                // A mode other than on, off or along matches no branch, so the icon and mode stay
                // unchanged. The views are still re-added and the overlays still refresh.
                when (Main.toiletMarkerMode) {
                    "on" -> {
                        markerImg.setImageResource(R.drawable.toilet_off)
                        markerBlurBackground.setImageResource(R.drawable.blur_circle)
                        Main.toiletMarkerMode = "off"
                        Toast.makeText(host.activity, host.activity.getString(R.string.mymapview_maplayer_cycle_toilet_off), Toast.LENGTH_SHORT).show()
                    }
                    "off" -> {
                        markerImg.setImageResource(R.drawable.toilet_along_on)
                        // Only the along state uses the host's blur drawable instead of the
                        // blur_circle resource, which sets it apart visually from on and off.
                        markerBlurBackground.setImageDrawable(host.blurDrawable)
                        Main.toiletMarkerMode = "along"
                        Toast.makeText(host.activity, host.activity.getString(R.string.mymapview_maplayer_cycle_toilet_along), Toast.LENGTH_SHORT).show()
                    }
                    "along" -> {
                        markerImg.setImageResource(R.drawable.toilet_on)
                        markerBlurBackground.setImageResource(R.drawable.blur_circle)
                        Main.toiletMarkerMode = "on"
                        Toast.makeText(host.activity, host.activity.getString(R.string.mymapview_maplayer_cycle_toilet_on), Toast.LENGTH_SHORT).show()
                    }
                }
                // Background goes in before the image so the icon is drawn on top of it.
                markerIconLayout.addView(markerBlurBackground)
                markerIconLayout.addView(markerImg)
                // Called after the mode field is written, so overlay code that reads Main's modes
                // sees the new state.
                host.refreshMapOverlays()
            }
            1 -> {
                markerIconLayout.removeAllViews()
                when (Main.sceneryMarkerMode) {
                    "on" -> {
                        markerImg.setImageResource(R.drawable.scenery_off)
                        markerBlurBackground.setImageResource(R.drawable.blur_circle)
                        Main.sceneryMarkerMode = "off"
                        Toast.makeText(host.activity, host.activity.getString(R.string.mymapview_maplayer_cycle_scene_off), Toast.LENGTH_SHORT).show()
                    }
                    "off" -> {
                        markerImg.setImageResource(R.drawable.scenery_along_on)
                        markerBlurBackground.setImageDrawable(host.blurDrawable)
                        Main.sceneryMarkerMode = "along"
                        Toast.makeText(host.activity, host.activity.getString(R.string.mymapview_maplayer_cycle_scene_along), Toast.LENGTH_SHORT).show()
                    }
                    "along" -> {
                        markerImg.setImageResource(R.drawable.scenery_on)
                        markerBlurBackground.setImageResource(R.drawable.blur_circle)
                        Main.sceneryMarkerMode = "on"
                        Toast.makeText(host.activity, host.activity.getString(R.string.mymapview_maplayer_cycle_scene_on), Toast.LENGTH_SHORT).show()
                    }
                }
                markerIconLayout.addView(markerBlurBackground)
                markerIconLayout.addView(markerImg)
                host.refreshMapOverlays()
            }
            else -> {
                markerIconLayout.removeAllViews()
                // Example: entry mode "off" moves entry and parking both to "along" and shows
                // cycle_hub_along_on.
                when (Main.entryMarkerMode) {
                    "on" -> {
                        markerImg.setImageResource(R.drawable.cycle_hub_off)
                        markerBlurBackground.setImageResource(R.drawable.blur_circle)
                        Main.entryMarkerMode = "off"
                        // Parking mode is never read here. It is simply overwritten, so whatever
                        // it held before, it ends equal to the new entry mode.
                        Main.parkingMarkerMode = "off"
                        Toast.makeText(host.activity, host.activity.getString(R.string.mymapview_maplayer_cycle_parking_off), Toast.LENGTH_SHORT).show()
                    }
                    "off" -> {
                        markerImg.setImageResource(R.drawable.cycle_hub_along_on)
                        markerBlurBackground.setImageDrawable(host.blurDrawable)
                        Main.entryMarkerMode = "along"
                        Main.parkingMarkerMode = "along"
                        Toast.makeText(host.activity, host.activity.getString(R.string.mymapview_maplayer_cycle_parking_along), Toast.LENGTH_SHORT).show()
                    }
                    "along" -> {
                        markerImg.setImageResource(R.drawable.cycle_hub_on)
                        markerBlurBackground.setImageResource(R.drawable.blur_circle)
                        Main.entryMarkerMode = "on"
                        Main.parkingMarkerMode = "on"
                        Toast.makeText(host.activity, host.activity.getString(R.string.mymapview_maplayer_cycle_parking_on), Toast.LENGTH_SHORT).show()
                    }
                }
                markerIconLayout.addView(markerBlurBackground)
                markerIconLayout.addView(markerImg)
                host.refreshMapOverlays()
            }
        }
    }
}
