/*
 * Draws a 12 dp filled circle icon with an empty content description.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Circle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.core.ui.theme.DropInTheme

internal object `ComposableSingletons$TextWithCaptionKt` {
    internal var `lambda-1`: @Composable () -> Unit = @Composable {
        // The tint is read from DropInTheme.colors at composition, so the circle takes the badge
        // colour of whichever theme is active.
        Icon(
            imageVector = Icons.Default.Circle,
            contentDescription = "",
            modifier = Modifier.size(12.dp),
            tint = DropInTheme.colors.badgeColor
        )
    }
}
