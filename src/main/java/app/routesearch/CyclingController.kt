package app.routesearch

import android.view.LayoutInflater
import app.binding.ItemCardBinding
import app.bottommenu.CyclingViewClickListener
import com.galbefen.MainActivity

/**
 * The origin/destination card of the cycling page's route search: its labels show the
 * activity's route search points, and its rows start the point search, the swap and the search.
 */
class CyclingController(@JvmField val activity: MainActivity, @JvmField val kind: Int) {
    val inflater: LayoutInflater = LayoutInflater.from(activity)
    lateinit var mainLayout: ItemCardBinding

    /** The labels show the current origin and destination. */
    fun setupViews() {
        mainLayout.badgeText.text = activity.selectedOriginName
        mainLayout.titleView.text = activity.selectedDestName
    }

    /** Origin label 0, destination label 1, swap row 2, search row 3. */
    fun bindListeners() {
        mainLayout.badgeText.setOnClickListener(CyclingViewClickListener(this, 0))
        mainLayout.titleView.setOnClickListener(CyclingViewClickListener(this, 1))
        mainLayout.rowTwo.setOnClickListener(CyclingViewClickListener(this, 2))
        mainLayout.footerRow.setOnClickListener(CyclingViewClickListener(this, 3))
    }

    /** Both points are dropped and the labels emptied. */
    fun clear() {
        activity.selectedOriginName = ""
        activity.selectedDestName = ""
        activity.startLat = 0.0
        activity.startLon = 0.0
        activity.endLat = 0.0
        activity.endLon = 0.0
        if (::mainLayout.isInitialized) setupViews()
    }

    /** After the points changed (swap): the labels show them again. */
    fun refreshRoute() {
        setupViews()
    }
}
