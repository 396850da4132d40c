/*
 * Wraps content so the given colors, text styles and shapes become the values DropInTheme reads;
 * omitted arguments fall back to default instances built on each call.
 */
package com.bramerel.dropin.core.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider

@Composable
fun BramerelDropInSDKTheme(
    colors: DropInColors = DropInColors(),
    textStyles: DropInTextStyles = DropInTextStyles(),
    shapes: DropInShapes = DropInShapes(),
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(
        LocalBramerelDropInColors provides colors,
        LocalBramerelDropInTextStyles provides textStyles,
        LocalBramerelDropInShapes provides shapes,
    ) {
        content()
    }
}
