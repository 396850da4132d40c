package app.journey

/**
 * Re-renders the owner's current journeyTimesData. For action 0 or 1 it only re-renders; every
 * other value also stops the pull-to-refresh indicator afterwards.
 */
class RefreshAction(val owner: JourneyTimeView, val action: Int) : (() -> Unit) {

    override operator fun invoke() {
        when (action) {
            0, 1 -> {
                val rtData = owner.journeyTimesData
                owner.renderJourneyTimes(rtData)
            }
            else -> {
                val rtData = owner.journeyTimesData
                owner.renderJourneyTimes(rtData)
                // This runs after rendering, so the spinner clears only once the new data is
                // drawn.
                owner.refreshLayout.setRefreshing(false)
            }
        }
    }
}
