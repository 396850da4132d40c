package com.bramerel.dropin.core.ui.screen.poi

import androidx.compose.foundation.ScrollState

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class PoiDetailMainContentShowIconLambda(
    private val scrollState: ScrollState,
) : Lambda<Boolean>(0), Function0<Boolean> {
    // The icon is shown only while the content is scrolled to the top
    override fun invoke(): Boolean {
        // Any value other than exactly zero, including a negative one, returns false.
        return scrollState.value == 0
    }
}
