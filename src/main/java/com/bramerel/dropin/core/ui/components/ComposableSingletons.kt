/*
 * Stores composable lambdas as values, grouped into three objects: button preview layouts, content
 * for each image loading state, and a centered loading indicator. Each lambda has a receiver scope
 * (RowScope, ColumnScope, SubcomposeAsyncImageScope or AnimatedVisibilityScope), so it can only
 * run where that scope is supplied. That scope is also what lets it call scope-only modifiers such
 * as weight and align, or read the image painter.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageContent
import coil.compose.SubcomposeAsyncImageScope
import com.bramerel.dropin.R
import com.bramerel.dropin.api.DIConfig
import kotlin.time.Duration

/**
 * Composable lambdas used by the button previews and button content in Buttons.kt.
 */
internal object `ComposableSingletons$ButtonsKt` {

    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        DirectionButton()
    }

    /**
     * Both switchers get the same pair of available modes and differ only in the selected vehicle,
     * so each selection state is rendered, with 10dp spacers between them.
     */
    internal val `lambda-2`: @Composable ColumnScope.() -> Unit = {
        Spacer(
            Modifier.height(10f.dp)
        )
        VehicleSwitcher(
            vehicle = DIConfig.NavigationMode.WHEELCHAIR, availableModes =
                DIConfig.NavigationMode.FOOT to DIConfig.NavigationMode.WHEELCHAIR
        )
        Spacer(
            Modifier.height(10f.dp)
        )
        VehicleSwitcher(
            vehicle = DIConfig.NavigationMode.FOOT, availableModes =
                DIConfig.NavigationMode.FOOT to DIConfig.NavigationMode.WHEELCHAIR
        )
    }

    /**
     * Shows the enabled and disabled states one above the other.
     */
    internal val `lambda-3`: @Composable ColumnScope.() -> Unit = {
        LoadingButton(
            enabled = true
        )
        Spacer(
            Modifier.height(10f.dp)
        )
        LoadingButton(
            enabled = false
        )
    }

    /**
     * Renders StartButton at the two extreme Duration values, INFINITE and ZERO, both enabled.
     */
    internal val `lambda-4`: @Composable ColumnScope.() -> Unit = {
        StartButton(
            state = Duration.INFINITE, enabled = true
        )
        Spacer(
            Modifier.height(10f.dp)
        )
        StartButton(
            state = Duration.ZERO, enabled = true
        )
    }

    /**
     * Both buttons take weight 1f, so they split the row width left after the 10dp spacer equally;
     * in a 210dp row each gets 100dp.
     */
    internal val `lambda-5`: @Composable RowScope.() -> Unit = {
        AlertConfirmButton(
            Modifier.weight(1f), "Confirm"
        )
        Spacer(
            Modifier.width(10f.dp)
        )
        AlertCancelButton(
            Modifier.weight(1f), "Cancel"
        )
    }

    internal val `lambda-6`: @Composable RowScope.() -> Unit = {
        CancelButton(onClick = {})
        Spacer(
            Modifier.width(10f.dp)
        )
        LeftArrowButton(
            onClick = {}
        )
    }

    /**
     * A null contentDescription marks the icon as decorative for accessibility services.
     */
    internal val `lambda-7`: @Composable RowScope.() -> Unit = {
        Icon(
            ImageVector.vectorResource(R.drawable.icon_search), contentDescription = null
        )
    }

    internal val `lambda-8`: @Composable RowScope.() -> Unit = {
        ShareButton(onClick = {})
        Spacer(
            Modifier.width(10f.dp)
        )
        SearchButton(onClick = {})
    }
}

/**
 * Image state content used by InfoSection.kt.
 */
internal object `ComposableSingletons$InfoSectionKt` {

    /**
     * Chooses what to draw from the painter's current state; any state not listed, such as Empty,
     * falls to the else branch and draws nothing.
     */
    internal val `lambda-1`: @Composable SubcomposeAsyncImageScope.() -> Unit = {
        when (painter.state) {
            is AsyncImagePainter.State.Error -> {
                // A failed load shows the local placeholder drawable instead of the remote image.
                Image(
                    painter = painterResource(R.drawable.image_placeholder),
                    contentDescription = ""
                )
            }
            is AsyncImagePainter.State.Loading -> {
                LoadingImage()
            }
            is AsyncImagePainter.State.Success -> {
                // Draws the successfully loaded painter through the scope's own content
                // composable.
                SubcomposeAsyncImageContent()
            }
            else -> {
            }
        }
    }
}

/**
 * Loading indicator content used by Lists.kt.
 */
internal object `ComposableSingletons$ListsKt` {

    /**
     * The box fills the width with 16dp padding, giving the indicator a full-width strip while it
     * animates in or out.
     */
    internal val `lambda-1`: @Composable AnimatedVisibilityScope.() -> Unit = {
        Box(
            Modifier.fillMaxWidth().padding(16f.dp)
        ) {
            // align comes from the Box scope and keeps the circle centered horizontally and
            // vertically.
            LoadingCircle(Modifier.align(Alignment.Center))
        }
    }
}
