/*
 * Binds one poi to onPoiItemClick so the handler can be called with no arguments.
 */
package com.bramerel.dropin.core.ui.components

import com.bramerel.dropin.core.data.remote.model.Poi
import kotlin.jvm.internal.Lambda

internal class PoiItemClick(
    private val onPoiItemClick: (Poi?) -> Unit,
    private val item: Poi,
) : Lambda<Unit>(0),
    () -> Unit {
    override fun invoke() {
        onPoiItemClick(item)
    }
}
