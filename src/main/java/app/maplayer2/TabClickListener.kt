/*
 * Passes a click on to MapLayerMapDisplayLayerView.setMapType with a value fixed by id at
 * construction: id 0 gives 0, 1 gives 2, 2 gives 4, and any other id gives 3.
 */
package app.maplayer2

import android.view.View

class TabClickListener(private val mapLayerMapDisplayLayerView: MapLayerMapDisplayLayerView, private val id: Int): View.OnClickListener {
    override fun onClick(view: View) {
        when (id) {
            0 -> mapLayerMapDisplayLayerView.setMapType(0)
            1 -> mapLayerMapDisplayLayerView.setMapType(2)
            2 -> mapLayerMapDisplayLayerView.setMapType(4)
            else -> mapLayerMapDisplayLayerView.setMapType(3)
        }
    }
}
