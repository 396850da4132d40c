package com.bramerel.dropin.core.ui.theme

import androidx.compose.runtime.Composable

/**
 * Each getter reads the nearest provided value from the current composition.
 */
object DropInTheme {

    val Colors: DropInColors
        @Composable get() = LocalBramerelDropInColors.current

    val Shapes: DropInShapes
        @Composable get() = LocalBramerelDropInShapes.current

    val TextStyles: DropInTextStyles
        @Composable get() = LocalBramerelDropInTextStyles.current
}
