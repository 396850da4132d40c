/*
 * Draws a rounded bar centered inside an empty, full-width Spacer of fixed height, painting it
 * behind the Spacer's nonexistent content.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
internal fun DragHandle(
    modifier: Modifier = Modifier,
    height: Dp = 24.dp,
    barWidth: Dp = 32.dp,
    barHeight: Dp = 4.dp,
    color: Color = Color.LightGray
) {
    Spacer(
        modifier = modifier
            .drawBehind {
                val barW = barWidth.toPx()
                val barH = barHeight.toPx()
                // At density 1, with the defaults on a 360 px wide strip: barW is 32 and barH is
                // 4, so x = (360 − 32) / 2 = 164 and y = 12 − 2 = 10.
                val x = (size.width - barW) / 2
                val y = (size.height / 2) - (barH / 2)
                // A corner radius of half the bar height turns both ends of the bar into full
                // semicircles.
                drawRoundRect(
                    color = color,
                    topLeft = Offset(x, y),
                    size = Size(barW, barH),
                    cornerRadius = CornerRadius(barH / 2)
                )
            }
            .fillMaxWidth()
            .height(height)
    )
}
