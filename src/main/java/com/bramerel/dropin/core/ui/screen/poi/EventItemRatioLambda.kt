/*
 * Turns a loaded image's intrinsic size into an aspect ratio and stores it in shared Compose
 * state.
 */
package com.bramerel.dropin.core.ui.screen.poi

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda
import kotlin.math.max
import coil.compose.AsyncImagePainter

class EventItemRatioLambda(private val ratio: MutableState<Float>) :
    Lambda<Unit>(1), (AsyncImagePainter.State.Success) -> Unit {
    override fun invoke(it: AsyncImagePainter.State.Success) {
        val drawable = it.result.drawable
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        // For example, 1600 by 900 gives about 1.78, while 600 by 800 gives 0.75 and is stored as
        // 1.
        val r = (w.toFloat() / h)
        // The ratio never drops below 1
        ratio.value = max(r, 1f)
    }
}
