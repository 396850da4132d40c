/*
 * Holds a composable lambda that emits nothing and can fill any required content slot.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.runtime.Composable

internal object `ComposableSingletons$TriSectionBottomSheetKt` {
    // Empty content
    internal var `lambda-1`: @Composable () -> Unit = @Composable {

    }
}
