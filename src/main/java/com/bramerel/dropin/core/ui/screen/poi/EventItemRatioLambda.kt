package com.bramerel.dropin.core.ui.screen.poi

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda
import kotlin.math.max
import z7.b_2

class EventItemRatioLambda(private val ratio: MutableState<Float>) :
    Lambda<Unit>(1), (b_2.c_2.d_2) -> Unit {
    override fun invoke(it: b_2.c_2.d_2) {
        val drawable = it.b().a()
        val w = drawable.intrinsicWidth
        val h = drawable.intrinsicHeight
        // Width over height, e.g. 200 by 400 gives 0.5, which is then raised to 1.
        val r = (w.toFloat() / h)
        // The ratio never drops below 1
        ratio.value = max(r, 1f)
    }
}
