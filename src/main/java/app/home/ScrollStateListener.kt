/*
 * RecyclerView scroll listener that tracks whether a list is moving: mode 0 drives the car park
 * flag isReady, other modes the route stop flag isLoaded. Dragging or settling sets the flag;
 * going idle clears it and refreshes the matching adapter once.
 */
package app.home

import androidx.recyclerview.widget.RecyclerView
import app.util2.UiHelper

class ScrollStateListener(
    private val owner: HomeSearchView,
    private val mode: Int // 0 = car park list, otherwise route stop list
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (mode) {
            0 -> {
                val v = owner
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        v.isReady = false
                        // Data changes reach the list only when it goes idle; a null adapter is
                        // skipped.
                        v.newCarParkAdapter?.notifyDataSetChanged()
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> v.isReady = true
                    RecyclerView.SCROLL_STATE_SETTLING -> v.isReady = true
                }
            }
            else -> {
                val v = owner
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        v.isLoaded = false
                        v.newRouteStopAdapter?.notifyDataSetChanged()
                        UiHelper.log("[eta] not Scrolling")
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> v.isLoaded = true
                    RecyclerView.SCROLL_STATE_SETTLING -> v.isLoaded = true
                }
            }
        }
    }
}
