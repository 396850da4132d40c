/*
 * Draws loading placeholders: a themed progress circle, a single fading block, and a three-row
 * skeleton list. Each animated variant starts its own infinite transition, so it pulses for as
 * long as it stays in composition. LoadingList passes its animated color pair to the private
 * LoadingItem, which paints every shape in a row with one shared gradient.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.core.ui.theme.DropInTheme
import androidx.compose.animation.core.LinearEasing

/**
 * Passes the caller's modifier and color through unchanged; the color defaults to the theme's
 * primary color.
 */
@Composable
fun LoadingCircle(
    modifier: Modifier = Modifier,
    color: Color = DropInTheme.colors.primaryColor
) {
    CircularProgressIndicator(modifier = modifier, color = color)
}

@Composable
fun LoadingImage() {
    val transition = rememberInfiniteTransition()
    // Alpha goes from 0.8 down to 0.4 over 800 ms and then back up, so the block fades between
    // those two levels without jumping.
    val alpha by transition.animateFloat(0.8f, 0.4f, infiniteRepeatable(tween(800), RepeatMode.Reverse))
    Box(
        Modifier.background(color = DropInTheme.colors.subTitleTextColor.copy(alpha = alpha))
    )
}

/**
 * floatAnim is the gradient's end x in pixels, so the color change spans the first floatAnim
 * pixels of each shape.
 */
@Composable
private fun LoadingItem(lists: List<Color>, floatAnim: Float = 0f) {
    // Gradient over the given colors, running from 0 to floatAnim
    val brush =
        Brush.horizontalGradient(lists, 0f, floatAnim)
    Row(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Spacer(
            modifier = Modifier
                .size(40.dp)
                .background(brush)
        )
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Padding comes before background, so it shrinks the painted area. This bar is inset 8
            // dp at each side, and the next one is 20 dp tall with 5 dp taken top and bottom,
            // leaving 10 dp painted.
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(12.dp)
                    .padding(horizontal = 8.dp, vertical = 0.dp)
                    .background(brush)
            )
            Spacer(
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .height(20.dp)
                    .padding(horizontal = 8.dp, vertical = 5.dp)
                    .background(brush)
            )
            Spacer(
                modifier = Modifier
                    .fillMaxWidth(0.3f)
                    .height(15.dp)
                    .padding(horizontal = 8.dp, vertical = 3.dp)
                    .background(brush)
            )
        }
    }
    MyDivider()
}

@Composable
fun LoadingList() {
    val transition = rememberInfiniteTransition()

    // Color runs linearly from 60% alpha to full subTitleTextColor over 600 ms and then back.
    val color by transition.animateColor(
        DropInTheme.colors.subTitleTextColor.copy(alpha = 0.6f),
        DropInTheme.colors.subTitleTextColor,
        infiniteRepeatable(tween(600, easing = LinearEasing), RepeatMode.Reverse)
    )

    // copy replaces the alpha, so the second stop stays at a fixed 50% while the first stop
    // pulses.
    val colors = listOf(
        color,
        color.copy(alpha = 0.5f)
    )
    CommonList {
        items(3) {
            // 800.dp.value is the plain number 800, with no density conversion, so the gradient
            // ends at 800 px on any screen.
            LoadingItem(colors, 800.dp.value)
        }
    }
}
