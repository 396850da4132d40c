/*
 * Composable header bars for screens. TitleBox lays out an optional back arrow, an optional remote
 * icon, a weighted column of title, subtitle and status line, and an optional close button in one
 * padded row. It delegates the status line to OpenAndDistanceRow, which shows an open or closed
 * label and a distance only for the values that are non-null. Title is a simpler header with a
 * required back arrow, a title that wraps or truncates, and a trailing icon that slides in and
 * out.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme

/**
 * Each nullable parameter switches its own element on or off; topMargin and bottomMargin only
 * change the row's outer padding.
 */
@Composable
fun TitleBox(
    title: String,
    subTitle: String? = null,
    icon: String? = null,
    isOpen: Boolean? = null,
    distance: Int? = null,
    topMargin: Dp = 0.dp,
    bottomMargin: Dp = 20.dp,
    onLeftArrowPress: (() -> Unit)? = null,
    onClosePress: (() -> Unit)? = null,
) {
    // 主标题，副标题，icon，距离，开关，返回按键
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = mainHorizontalPadding,
                top = topMargin,
                end = mainHorizontalPadding,
                bottom = bottomMargin
            )
    ) {
        // The arrow and its 10dp gap appear only when a callback is passed, so without one the row
        // starts directly with the icon or the text.
        onLeftArrowPress?.let {
            LeftArrowButton(onClick = it)
            Spacer(modifier = Modifier.width(10.dp))
        }

        // With the default enter and exit animations the 45dp image and its end padding collapse
        // when icon is null, which leaves no empty slot before the text.
        AnimatedVisibility(visible = icon != null) {
            AsyncImage(
                model = icon,
                contentDescription = "",
                modifier = Modifier
                    .padding(end = mainHorizontalPadding)
                    .size(45.dp)
                    .clip(DropInTheme.shapes.imageShape)
            )
        }

        // weight(1f) gives the text column the width left over by the arrow, icon and close
        // button, so the close button stays at the end and long titles are cut off with an
        // ellipsis.
        Column(modifier = Modifier
            .fillMaxWidth()
            .weight(1f)) {
            // title and subTitle
            Text(
                text = title,
                style = DropInTheme.textStyles.title3(DropInTextStyles.Weight.Bold),
                color = DropInTheme.colors.titleTextColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            Spacer(modifier = Modifier.height(6.dp))
            // A null subtitle still renders as an empty Text, so the block keeps one footnote line
            // of height whether or not a subtitle is given.
            Text(
                text = subTitle ?: "",
                style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular),
                color = DropInTheme.colors.subTitleTextColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )

            // The gap and the status row are always added, even when both isOpen and distance are
            // null.
            Spacer(modifier = Modifier.height(6.dp))
            OpenAndDistanceRow(isOpen, distance)

        }

        onClosePress?.let {
            CancelButton(it)
        }
    }
}

@Composable
fun OpenAndDistanceRow(isOpen: Boolean?, distance: Int?) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // true shows the open string in openColor and false shows the close string in closeColor;
        // null shows neither label nor its spacer.
        isOpen?.let {
            Text(
                text = if (isOpen) stringResource(R.string.open) else stringResource(R.string.close),
                color = if (isOpen) DropInTheme.colors.openColor else DropInTheme.colors.closeColor,
                style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Bold),
                lineHeight = 23.sp
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        distance?.let {
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.icon_right_direction),
                contentDescription = "",
                tint = DropInTheme.colors.commonTextColor
            )
            // The distance is printed as-is with an "m" suffix, so 350 shows as "350m" with no
            // unit conversion.
            Text(
                text = it.toString() + "m",
                style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular),
                color = DropInTheme.colors.commonTextColor
            )
        }

    }
}

/**
 * The back arrow is always shown. needEllipsis false sets maxLines to Int.MAX_VALUE, so the
 * weighted title wraps over as many lines as it needs instead of being cut to one.
 */
@Composable
fun Title(
    title: String,
    needEllipsis: Boolean = true,
    icon: String? = null,
    onBackPress: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = mainHorizontalPadding,
                vertical = 0.dp
            )
    ) {

        LeftArrowButton(onClick = onBackPress)
        Spacer(modifier = Modifier.width(10.dp))

        // title
        Text(
            text = title,
            style = DropInTheme.textStyles.title3(DropInTextStyles.Weight.Bold),
            color = DropInTheme.colors.titleTextColor,
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = if (needEllipsis) 1 else Int.MAX_VALUE,
        )

        // The horizontal expand and shrink animations let the weighted title widen or narrow
        // smoothly as the icon appears or disappears.
        AnimatedVisibility(
            visible = icon != null,
            enter = expandHorizontally(),
            exit = shrinkHorizontally()
        ) {
            AsyncImage(
                model = icon,
                contentDescription = "",
                modifier = Modifier
                    .size(45.dp)
                    .clip(DropInTheme.shapes.imageShape)
            )
        }

    }
}
