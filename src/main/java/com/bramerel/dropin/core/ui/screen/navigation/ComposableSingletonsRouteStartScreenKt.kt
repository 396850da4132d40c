/*
 * Holds shared composable lambdas for the route start screen: an empty slot, a row showing the
 * follow-mode icon and label, a box showing FollowModeShortcut with an empty click handler, and a
 * box showing StepCard filled with six fixed elevator steps. Each value is built once on the
 * object and reused wherever it is referenced, so none of them hold state of their own. The row
 * lambda needs a RowScope receiver, and the two box lambdas need a BoxScope receiver.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.viewmodel.RouteStartUIState
import com.bramerel.map.mapxusmap.api.map.model.LatLng

object ComposableSingletonsRouteStartScreenKt {
    internal val lambda_1: @Composable () -> Unit = {}

    /**
     * The icon has an empty content description, and the 6dp spacer is the only gap between it and
     * the label. The label is limited to one line and uses the bold footnote style.
     */
    internal val lambda_2: @Composable RowScope.() -> Unit = {
        Icon(painterResource(R.drawable.icon_follow_shortcut), "")
        Spacer(Modifier.width(6.dp))
        Text(
            stringResource(R.string.use_follow_mode),
            maxLines = 1,
            style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Bold),
        )
    }

    /**
     * The shortcut receives an empty lambda, so tapping it does nothing here.
     */
    internal val lambda_3: @Composable BoxScope.() -> Unit = {
        FollowModeShortcut {}
    }

    /**
     * The opt-in is required because the pager state API comes from the experimental foundation
     * pager.
     */
    @OptIn(ExperimentalFoundationApi::class)
    internal val lambda_4: @Composable BoxScope.() -> Unit = {
        StepCard(
            listOf(
                RouteStartUIState.Step(R.drawable.icon_elevator_up, "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa", "aaa", LatLng(0.0, 0.0), "aaa"),
                RouteStartUIState.Step(R.drawable.icon_elevator_up, "aaa", "aaa", LatLng(0.0, 0.0), "aaa", null, null, null, false, true),
                RouteStartUIState.Step(R.drawable.icon_elevator_up, "aaa", "aaa", LatLng(0.0, 0.0), "aaa"),
                RouteStartUIState.Step(R.drawable.icon_elevator_up, "aaa", "aaa", LatLng(0.0, 0.0), "aaa"),
                RouteStartUIState.Step(R.drawable.icon_elevator_up, "aaa", "aaa", LatLng(0.0, 0.0), "aaa", null, null, null, false, true),
                RouteStartUIState.Step(R.drawable.icon_elevator_up, "aaa", "aaa", LatLng(0.0, 0.0), "aaa"),
            ),
            rememberPagerState(2),
            0,
            0,
            true,
            false,
            {},
            {},
            {},
        )
    }
}
