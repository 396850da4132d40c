/*
 * Holds fixed composable lambdas that arrange the button components, most of them in pairs
 * separated by a 10 dp spacer, so that variants can be seen together. Each value is a mutable
 * property of a singleton object. Each one is a receiver lambda, so it can only be run inside a
 * RowScope or ColumnScope, which matches its declared type.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.R
import kotlin.time.Duration

internal object `ComposableSingletons$ButtonsKt` {
    internal var `lambda-1`: @Composable RowScope.() -> Unit = @Composable {
        DirectionButton()
    }

    /**
     * Stacks the loading=true and loading=false variants vertically, 10 dp apart.
     */
    internal var `lambda-2`: @Composable ColumnScope.() -> Unit = @Composable {
        LoadingButton(loading = true)
        Spacer(modifier = Modifier.height(10.dp))
        LoadingButton(loading = false)
    }

    /**
     * Shows StartButton at both ends of the duration range, Duration.ZERO and Duration.INFINITE,
     * with both enabled.
     */
    internal var `lambda-3`: @Composable ColumnScope.() -> Unit = @Composable {
        StartButton(maxDuration = Duration.ZERO, enabled = true)
        Spacer(modifier = Modifier.height(10.dp))
        StartButton(maxDuration = Duration.INFINITE, enabled = true)
    }

    internal var `lambda-4`: @Composable RowScope.() -> Unit = @Composable {
        // A weight of 1f on each button splits the row's leftover width evenly once the 10 dp
        // spacer is placed.
        AlertConfirmButton(Modifier.weight(1f), "Confirm")
        Spacer(modifier = Modifier.width(10.dp))
        AlertCancelButton(Modifier.weight(1f), "Cancel")
    }

    internal var `lambda-5`: @Composable RowScope.() -> Unit = @Composable {
        // The click handlers are empty, so these buttons draw but do nothing when tapped.
        CancelButton { }
        Spacer(modifier = Modifier.width(10.dp))
        LeftArrowButton { }
    }

    internal var `lambda-6`: @Composable RowScope.() -> Unit = @Composable {
        // A null content description leaves this icon unlabelled for accessibility services.
        Icon(ImageVector.vectorResource(id = R.drawable.icon_search), null)
    }

    internal var `lambda-7`: @Composable RowScope.() -> Unit = @Composable {
        ShareButton { }
        Spacer(modifier = Modifier.width(10.dp))
        SearchButton { }
    }
}
