/*
 * Provides the content for an AnimatedVisibility block, which is a full-width box padded 16 dp on
 * every side with a loading circle inside it.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$ListsKt` {
    internal var `lambda-1`: @Composable AnimatedVisibilityScope.() -> Unit = @Composable {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        ) {
            // Modifier.align can only be used here because the call sits in the Box's scope, and
            // Center places the circle in the middle on both axes.
            LoadingCircle(
                modifier = Modifier.align(Alignment.Center),
            )
        }
    }
}
