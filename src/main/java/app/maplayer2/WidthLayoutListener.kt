/*
 * Sizes one of four map style card views from its own width: on each global layout pass it reads
 * the card's current width and replaces its layout params with MATCH_PARENT width and that width
 * as height.
 */
package app.maplayer2

import android.view.ViewTreeObserver
import android.widget.LinearLayout

class WidthLayoutListener(private val mapLayerMapDisplayLayerView: MapLayerMapDisplayLayerView, private val id: Int): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        when (id) {
            0 -> {
                // For a card 240 px wide the new params are MATCH_PARENT by 240; fresh
                // LinearLayout.LayoutParams carry no margins and zero weight, replacing whatever
                // the card had before.
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    mapLayerMapDisplayLayerView.mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1LeftCv.width
                )
                mapLayerMapDisplayLayerView.mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1LeftCv.layoutParams = params
            }
            1 -> {
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    mapLayerMapDisplayLayerView.mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1RightCv.width
                )
                mapLayerMapDisplayLayerView.mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1RightCv.layoutParams = params
            }
            2 -> {
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    mapLayerMapDisplayLayerView.mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2LeftCv.width
                )
                mapLayerMapDisplayLayerView.mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2LeftCv.layoutParams = params
            }
            else -> {
                val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    mapLayerMapDisplayLayerView.mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2RightCv.width
                )
                mapLayerMapDisplayLayerView.mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2RightCv.layoutParams = params
            }
        }
    }
}
