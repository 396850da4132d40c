package com.galbefen.dialog

import h6.TransportStopList

internal class StopListSelectedCallbackB(
    private val view: NewQuickSearchView
) : Function1<TransportStopList, Unit> {
    /**
     * Passes the selected transport stop list, along with the view's last keyword, to the view's
     * stop handler.
     */
    override fun invoke(stop: TransportStopList) {
        view.onTransportStopSelected(stop, view.lastKeyword)
    }
}
