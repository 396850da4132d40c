package androidx.recyclerview.widget

import app.transport.NearbyRouteController

/**
 * Scroll listener of a list whose rows load their arrival times when bound (kind 2: the nearby
 * routes list of [NearbyRouteController]). Once the list comes to rest the rows now on screen are
 * bound again, so the ones scrolled into view ask for their times.
 */
class RebindScrollListener(private val kind: Int, private val owner: Any) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        when (kind) {
            2 -> {
                val controller = owner as NearbyRouteController
                if (controller.isAdapterInitialized()) controller.nearbyRouteAdapter.notifyDataSetChanged()
            }
            else -> recyclerView.adapter?.notifyDataSetChanged()
        }
    }
}
