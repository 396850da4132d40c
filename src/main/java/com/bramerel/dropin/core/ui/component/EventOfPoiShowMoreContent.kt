/*
 * Draws the tappable show-more row: a label in the subtitle color, an 8 dp gap, then a right
 * arrow, all centered vertically. A tap anywhere in the row runs EventOfPoiHideMoreAction, which
 * sets the shared flag to false. EventOfPoiTextLayoutAction is the counterpart that sets such a
 * flag to true when text overflows.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme

internal class EventOfPoiShowMoreContent(
    private val isShowMoreButton: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        scope: AnimatedVisibilityScope
    ) {
        Row(
            modifier = Modifier.clickable(
                onClick = remember(isShowMoreButton) { EventOfPoiHideMoreAction(isShowMoreButton) }),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                stringResource(id = R.string.text_show_more),
                color = DropInTheme.colors.subTitleTextColor,
                style = DropInTheme.textStyles.subHeadline(
                    weight = DropInTextStyles.Weight.Regular
                )
            )
            Spacer(
                modifier = Modifier.width(8.dp)
            )
            // Uses the same subtitle color as the label.
            Icon(
                Icons.Default.KeyboardArrowRight,
                contentDescription = "",
                modifier = Modifier,
                tint = DropInTheme.colors.subTitleTextColor
            )
        }

    }

}
