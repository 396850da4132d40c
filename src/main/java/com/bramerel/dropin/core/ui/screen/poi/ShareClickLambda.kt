/*
 * Wraps a share callback so that it fires only when a point of interest is held; otherwise a click
 * does nothing.
 */
package com.bramerel.dropin.core.ui.screen.poi

import com.bramerel.dropin.core.data.remote.model.Poi
import kotlin.jvm.internal.Lambda

class ShareClickLambda(val poiInfo: Poi?, val onShareClick: (Poi) -> Unit) : Lambda<Unit>(0),
    () -> Unit {
    override fun invoke() {
        poiInfo?.let { onShareClick(it) }
    }
}
