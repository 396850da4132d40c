/*
 * Wraps the Material Divider so that callers get the theme's divider colour by default, while a
 * custom colour and modifier are passed straight through.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

import com.bramerel.dropin.core.ui.theme.DropInTheme

/**
 * 分割线
 * @param color 颜色
 * @param modifier 自定义布局
 */
@Composable
fun MyDivider(
    modifier: Modifier = Modifier,
    color: Color = DropInTheme.colors.dividerColor
) {
    Divider(
        color = color,
        modifier = modifier
    )
}
