/*
 * A singleton Building-and-query callback that ignores both arguments and does nothing.
 */
package com.bramerel.dropin.core.ui.screen.search

import com.bramerel.dropin.core.data.remote.model.Building

internal object NoOpBuildingSelectionHandler : (Building, String) -> Unit {
    override fun invoke(p1: Building, p2: String) {}
}
