/*
 * Undoes one of four global-layout registrations on MapLayerMapDisplayLayerView: it removes the
 * listener held in one of its layout-listener fields from the matching map style container's
 * ViewTreeObserver, then clears that field.
 */
package app.maplayer2

import android.widget.LinearLayout

class RemoveLayoutListenerAction(private val mapLayerMapDisplayLayerView: MapLayerMapDisplayLayerView, private val id: Int): () -> Unit {
    override fun invoke() {
        when (id) {
            0 -> {
                mapLayerMapDisplayLayerView.mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2LeftContainer.viewTreeObserver.removeOnGlobalLayoutListener(mapLayerMapDisplayLayerView.thirdLayoutListener)
                mapLayerMapDisplayLayerView.thirdLayoutListener = null
            }
            1 -> {
                (mapLayerMapDisplayLayerView.mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine2RightContainer as LinearLayout).viewTreeObserver.removeOnGlobalLayoutListener(mapLayerMapDisplayLayerView.fourthLayoutListener)
                mapLayerMapDisplayLayerView.fourthLayoutListener = null
            }
            2 -> {
                mapLayerMapDisplayLayerView.mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1LeftContainer.viewTreeObserver.removeOnGlobalLayoutListener(mapLayerMapDisplayLayerView.firstLayoutListener)
                mapLayerMapDisplayLayerView.firstLayoutListener = null
            }
            else -> {
                mapLayerMapDisplayLayerView.mainLayout.mapLayerMapDisplayLayerViewMapStyleViewLine1RightContainer.viewTreeObserver.removeOnGlobalLayoutListener(mapLayerMapDisplayLayerView.secondLayoutListener)
                mapLayerMapDisplayLayerView.secondLayoutListener = null
            }
        }
    }
}
