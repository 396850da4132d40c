/*
 * Builds a single shared composable that shows the selected-location tip as white text on a
 * translucent black bar. The bar is shaped with the theme's search bar shape and spans the
 * available width. Its order of padding, background and padding determines where the bar sits and
 * how its text is spaced.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme

object ComposableSingletonsSelectLocationOnMapScreenKt {
    /**
     * The first padding comes before the background, so the black bar is inset by
     * mainHorizontalPadding at the sides. The second padding comes after it, so 20dp by 8dp of
     * space sits inside the bar around the text. The 0.6 alpha lets the content underneath show
     * through.
     */
    internal val lambda_1: @Composable () -> Unit = {
        Box(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = mainHorizontalPadding, vertical = 0.dp)
                .background(Color.Black.copy(alpha = 0.6f), DropInTheme.shapes.searchBarShape)
                .padding(horizontal = 20.dp, vertical = 8.dp)
        ) {
            // The white text in the regular subheadline style is drawn over the dark bar.
            Text(
                stringResource(R.string.selected_location_tips),
                color = Color.White,
                style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular),
            )
        }
    }
}
