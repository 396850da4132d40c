/*
 * Draws a Material divider in the theme's divider color and passes the caller's modifier through
 * unchanged.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.bramerel.dropin.core.ui.theme.DropInTheme

@Composable
fun MyDivider(modifier: Modifier = Modifier) {
    Divider(
        modifier = modifier,
        color = DropInTheme.colors.dividerColor
    )
}
