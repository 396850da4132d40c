/*
 * Draws a screen header row: an optional back arrow, then a column with a one-line title, a
 * one-line subtitle and a status line, then an optional close button. TitleBox passes isOpen and
 * distance unchanged to OpenAndDistanceRow, which shows each part only when its value is non-null.
 * Each button appears only when its callback is passed, so callers pick the controls by passing or
 * leaving out lambdas.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.bramerel.dropin.core.ui.MainVerticalPadding
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.R
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text

/**
 * The start and end padding both use MainVerticalPadding, while topMargin and bottomMargin set the
 * vertical spacing, with defaults of 0 and 20 dp.
 */
@Composable
fun TitleBox(
    title: String, subTitle: String?, isOpen: Boolean? = null, distance: Int? = null, topMargin: Dp = 0.dp, bottomMargin: Dp = 20.dp,
    onLeftArrowPress: (() -> Unit)? = null,
    onClosePress: (() -> Unit)? = null,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = MainVerticalPadding, top = topMargin, end = MainVerticalPadding, bottom = bottomMargin)
    ) {
        // The 10 dp spacer is inside the let, so no gap is left when there is no arrow.
        onLeftArrowPress?.let {
            LeftArrowButton(onPress = it)
            Spacer(Modifier.width(10.dp))
        }
        // weight(1f) gives the column the width left after the buttons are measured, which keeps
        // the close button at the right edge and makes long text ellipsize instead of pushing the
        // button out.
        Column(
            modifier = Modifier.fillMaxWidth().weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title, maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = DropInTheme.textStyles.title3(weight = DropInTextStyles.Weight.Bold),
                color = DropInTheme.colors.titleTextColor,
            )
            Spacer(Modifier.height(6.dp))
            // A null subtitle is drawn as an empty line, so the header keeps the same layout
            // whether or not a subtitle is given.
            Text(
                text = subTitle ?: "",
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = DropInTheme.textStyles.footnote(weight = DropInTextStyles.Weight.Regular),
                color = DropInTheme.colors.subTitleTextColor,
            )
            // This spacer is drawn even when both status values are null, which leaves a 6 dp gap
            // above an empty row.
            Spacer(Modifier.height(6.dp))
            OpenAndDistanceRow(openState = isOpen, distance = distance)
        }
        onClosePress?.let {
            CancelButton(onPress = it)
        }
    }
}

@Composable
fun OpenAndDistanceRow(openState: Boolean?, distance: Int?) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // true shows the open string in openColor and false shows the close string in closeColor,
        // while null hides the label and its 8 dp spacer.
        openState?.let {
            val title = if (it) stringResource(R.string.open) else stringResource(R.string.close)
            val color = if (it) DropInTheme.colors.openColor else DropInTheme.colors.closeColor
            Text(
                text = title,
                style = DropInTheme.textStyles.footnote(
                    weight = DropInTextStyles.Weight.Bold
                ),
                color = color,
                lineHeight = 23.sp
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        // The distance is printed as raw metres with no unit conversion, so 1500 is shown as
        // "1500m".
        distance?.let {
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.icon_right_direction),
                contentDescription = "",
                tint = DropInTheme.colors.commonTextColor
            )
            Text(
                text = "${distance}m",
                style = DropInTheme.textStyles.footnote(
                    weight = DropInTextStyles.Weight.Regular
                ),
                color = DropInTheme.colors.commonTextColor
            )
        }
    }
}
