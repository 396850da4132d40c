/*
 * Draws placeholder content for while data loads. LoadingList animates one theme colour between
 * 0.6 and full alpha, pairs it with a copy at 0.5 alpha, and passes both into three LoadingItem
 * skeleton rows. LoadingCircle wraps a themed progress spinner. LoadingImage pulses a background
 * alpha. Each animation runs on its own remembered infinite transition.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.LinearEasing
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.core.ui.theme.DropInTheme

@Composable
fun LoadingList() {
    // The tween reverses every 600 ms with linear easing, so alpha climbs from 0.6 to 1.0 and back
    // once every 1.2 s. Reading .value below makes LoadingList recompose on each animation frame.
    val animatedColor =
        rememberInfiniteTransition().animateColor(
            initialValue = DropInTheme.colors.subTitleTextColor.copy(0.6f),
            targetValue = DropInTheme.colors.subTitleTextColor,
            animationSpec =
                infiniteRepeatable(
                    animation = tween(durationMillis = 600, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse,
                ),
        )

    // Both ends of the animation share one RGB colour, so the second stop stays at a steady 0.5
    // alpha while only the first stop pulses.
    val colors = listOf(animatedColor.value, animatedColor.value.copy(0.5f))
    CommonList {
        // The list always shows three placeholder rows, whatever count of real items will follow.
        items(3) {
            // 800.dp.value is the plain number 800f and is not converted by screen density, so the
            // gradient ends at 800 px. Past that point the default clamp mode repeats the last
            // stop colour.
            LoadingItem(colors, 800.dp.value)
        }
    }
}

/**
 * One skeleton row is a 40 dp square followed by three bars at full, half and 0.3 of the remaining
 * width, then a divider. All the shapes share one gradient, and floatAnim is its end X in pixels.
 */
@Composable
internal fun LoadingItem(
    lists: List<Color>,
    floatAnim: Float = 0.0f,
) {
    // Each background draws the brush in its own bounds, so every shape starts at the first colour
    // at its own left edge.
    val gradient: Brush = Brush.horizontalGradient(lists, startX = 0.0f, endX = floatAnim)
    Row(
        modifier =
            Modifier
                .padding(horizontal = 0.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        Spacer(
            modifier =
                Modifier
                    .size(40.dp)
                    .background(gradient),
        )
        Column {
            // Padding comes after height, so it insets the 12 dp box: the drawn bar is 12 dp tall
            // and 16 dp narrower than the column.
            Spacer(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(12.dp)
                        .padding(horizontal = 8.dp, vertical = 0.dp)
                        .background(gradient),
            )
            // A 20 dp height minus 5 dp of padding top and bottom leaves a 10 dp visible bar. Its
            // width is half the column minus 16 dp.
            Spacer(
                modifier =
                    Modifier
                        .fillMaxWidth(0.5f)
                        .height(20.dp)
                        .padding(horizontal = 8.dp, vertical = 5.dp)
                        .background(gradient),
            )
            // A 15 dp height minus 3 dp on each side leaves a 9 dp visible bar.
            Spacer(
                modifier =
                    Modifier
                        .fillMaxWidth(0.3f)
                        .height(15.dp)
                        .padding(horizontal = 8.dp, vertical = 3.dp)
                        .background(gradient),
            )
        }
    }
    // The divider is emitted after the Row, so it sits below each skeleton row.
    MyDivider()
}

@Composable
fun LoadingCircle(
    modifier: Modifier = Modifier,
    progressColor: Color = DropInTheme.colors.primaryColor,
) {
    CircularProgressIndicator(
        modifier = modifier,
        color = progressColor,
    )
}

@Composable
fun LoadingImage() {
    // Alpha falls from 0.8 to 0.4 over 800 ms and then rises back, using the tween's default
    // easing.
    val infiniteTransition = rememberInfiniteTransition()
    val alpha =
        infiniteTransition.animateFloat(
            initialValue = 0.8f,
            targetValue = 0.4f,
            animationSpec =
                infiniteRepeatable(
                    animation = tween(800),
                    repeatMode = RepeatMode.Reverse,
                ),
        )
    // This Box takes no modifier parameter and has no size or content, so its drawn area depends
    // only on the minimum constraints its parent passes in.
    Box(
        modifier =
            Modifier.background(
                DropInTheme.colors.subTitleTextColor.copy(
                    alpha = alpha.value,
                ),
            ),
    )
}
