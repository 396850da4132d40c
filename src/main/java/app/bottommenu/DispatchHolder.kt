package app.bottommenu

import android.view.View
import app.parking.NearbyTypeDialog
import app.poi.PoiSubCategoryView
import app.ui4.HeaderScrollCallback
import app.ui4.HorizontalTabBar
import app.wayfinder.ItemData
import app.wayfinder.WayFinderController

/**
 * A tab bar's selection handler; kind tells whose: 15 the parking layer dialog's filter tabs
 * (facilities, car park, on-street parking), 17 the place sub-category page's region tabs.
 */
class DispatchHolder(@JvmField val kind: Int, @JvmField val payload: Any?) : HeaderScrollCallback {

    override fun onTabSelected(position: Int) {
        when (kind) {
            15 -> {
                val dialog = payload as NearbyTypeDialog
                dialog.tabSelector.selectedIndex = position
                HorizontalTabBar.refreshTabs(dialog.tabSelector)
                // Tab order as the dialog builds it: 0 facilities, 1 car park, 2 on-street parking.
                dialog.cyclingFilterView.visibility = if (position == 0) View.VISIBLE else View.GONE
                dialog.driveCarparkFilterScroll.visibility = if (position == 1) View.VISIBLE else View.GONE
                dialog.onStreetFilterScroll.visibility = if (position == 2) View.VISIBLE else View.GONE
            }
            17 -> {
                val view = payload as PoiSubCategoryView
                view.itemScroll.selectedIndex = position
                HorizontalTabBar.refreshTabs(view.itemScroll)
                // Region tabs: 0 all, 1 Hong Kong Island, 2 Kowloon, 3 New Territories.
                view.regionIndex = position
                view.callAPI2(view.selectedCategoryCode, position, true)
            }
            // region 29 the way finder's sub-category tabs (tab i is subCatNames[i]).
            29 -> {
                val wayFinder = payload as WayFinderController
                wayFinder.horizontalScroll.selectedIndex = position
                HorizontalTabBar.refreshTabs(wayFinder.horizontalScroll)
                // Listed as showDefaultCategory lists the first tab: without map markers.
                val pois = wayFinder.poisByCategory[wayFinder.subCatNames[position]]!!
                wayFinder.poiItems.clear()
                for (poi in pois) {
                    wayFinder.poiItems.add(ItemData(poi.name, poi.address, poi.latitude, poi.longitude, poi.poiType, poi.png, poi.svg, poi.walkDist, poi.walkTime, false))
                }
                wayFinder.wayFinderItemAdapter.notifyDataSetChanged()
            }
            // endregion
        }
    }
}
