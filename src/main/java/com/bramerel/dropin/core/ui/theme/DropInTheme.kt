/*
 * Reads theme values from their CompositionLocals, so each getter works only during composition
 * and returns what the nearest provider set.
 */
package com.bramerel.dropin.core.ui.theme

import androidx.compose.runtime.Composable

object DropInTheme {

    val colors: DropInColors
        @Composable get() = LocalBramerelDropInColors.current

    val shapes: DropInShapes
        @Composable get() = LocalBramerelDropInShapes.current

    val textStyles: DropInTextStyles
        @Composable get() = LocalBramerelDropInTextStyles.current
}
