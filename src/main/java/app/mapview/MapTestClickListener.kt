/*
 * Click handler for test buttons: mode 0 calls the activity's onTestButtonClick, and any other
 * mode creates the activity's test map view once, shows it, sizes its expand layout to fill its
 * parent and hands that layout to MainActivity.showExpandView.
 */
package app.mapview

import android.view.View
import android.widget.LinearLayout
import app.screens.ActivityHolder
import com.galbefen.MainActivity
import app.text.SharedHelpers

class MapTestClickListener(private val activityHolder : ActivityHolder,
                           private val mode1 : Int) : View.OnClickListener {
    override fun onClick(view : View) {
        when (mode1) {
            0 -> (activityHolder.activity as MainActivity).onTestButtonClick()
             else -> {
                val v = activityHolder.activity as MainActivity

                // The view is created once per activity; later clicks reuse it and call showView
                // again, which rebuilds its map, header and slots.
                if (!v.isTestMapViewInitialized()) {
                    v.testMapView = MapPlaceholderView(v)
                }
                v.testMapView.showView("robinTestView")
                val b = v.testMapView
                SharedHelpers.setLinearLayoutSize(-1, -1, b.mainLayout.expandViewLinearView as LinearLayout)

                val c = b.mainLayout
                MainActivity.showExpandView(v, c.expandViewLinearView as LinearLayout)


            }
        }

    }

}
