/*
 * Passes the held point of interest to the back-press callback, even when it is null.
 */
package com.bramerel.dropin.core.ui.screen.poi

import com.bramerel.dropin.core.data.remote.model.Poi
import kotlin.jvm.internal.Lambda

class PoiDetailBackClickLambda(val onBackPress: (Poi?) -> Unit, val poiInfo: Poi?) :
    Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        onBackPress(poiInfo)
    }
}
