/*
 * Reusable Compose buttons, each styled from DropInTheme shapes, colors and text styles. Most wrap
 * a Material Button and add a 1dp border drawn with the button's own shape, so the outline follows
 * its corners. DirectionButton, StartButton and LoadingButton supply text or an overlay and
 * delegate to CommonTextButton. ShareButton and CategoryButtonBox load images through a Coil
 * ImageLoader taken from Koin's GlobalContext, so Koin must be started with an ImageLoader
 * definition before they compose. The private preview functions render the variants in enabled and
 * disabled states.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import coil.ImageLoader
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter

import com.bramerel.dropin.R
import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.core.ui.buttonSize
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.theme.Dust_Red_2
import com.bramerel.dropin.core.ui.theme.Dust_Red_6
import com.bramerel.dropin.core.ui.theme.Grey_1
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme

import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

import kotlin.Pair

import org.koin.core.context.GlobalContext

/**
 * Light red fill and a border of the same color, with dark red text. Height is fixed to buttonSize
 * and width is left to the caller's modifier. The border color is not tied to isEnable, so a
 * disabled button keeps its red outline while Material's default disabled colors replace the fill.
 */
@Composable
fun AlertCancelButton(
    modifier: Modifier = Modifier,
    text: String = "",
    isEnable: Boolean = true,
    click: () -> Unit = {}
) {

    // Height and border come after the caller's modifier, so padding passed in (as in the preview)
    // puts the border inside that padding. contentPadding sets only vertical space, so the text
    // may run to the button's side edges.
    Button(
        onClick = click,
        modifier = modifier
            .height(buttonSize)
            .border(1.dp, Color(Dust_Red_2), DropInTheme.shapes.buttonShape),
        enabled = isEnable,
        shape = DropInTheme.shapes.buttonShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color(Dust_Red_2),
            contentColor = Color(Dust_Red_6)
        ),
        contentPadding = PaddingValues(vertical = 13.dp)
    ) {
        Text(
            text,
            style = DropInTheme.textStyles.subHeadline(
                DropInTextStyles.Weight.Regular
            )
        )
    }
}

/**
 * Same layout as AlertCancelButton but with the colors swapped: dark red fill and border with
 * Grey_1 text. As with the cancel button, the border keeps its color when disabled.
 */
@Composable
fun AlertConfirmButton(
    modifier: Modifier = Modifier,
    text: String = "",
    isEnable: Boolean = true,
    click: () -> Unit = {}
) {

    Button(
        onClick = click,
        modifier = modifier
            .height(buttonSize)
            .border(1.dp, Color(Dust_Red_6), DropInTheme.shapes.buttonShape),
        enabled = isEnable,
        shape = DropInTheme.shapes.buttonShape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color(Dust_Red_6),
            contentColor = Color(Grey_1)
        ),
        contentPadding = PaddingValues(vertical = 13.dp)
    ) {
        Text(
            text,
            style = DropInTheme.textStyles.subHeadline(
                DropInTextStyles.Weight.Regular
            )
        )
    }
}

/**
 * Full-width primary button used as the base for the other text buttons. fillMaxWidth is always
 * applied after the caller's modifier, so it fills whatever width remains inside it. Unlike the
 * alert buttons, the border switches to the disabled border token when isEnable is false, so it
 * matches the disabled fill from primaryButtonColors. click has no default, so every caller must
 * pass one.
 */
@Composable
fun CommonTextButton(
    modifier: Modifier = Modifier,
    text: String = "",
    isEnable: Boolean = true,
    click: () -> Unit
) {

    Button(
        onClick = click,
        modifier = modifier
            .fillMaxWidth()
            .height(buttonSize)
            .border(
                1.dp,
                if (isEnable) {
                    DropInTheme.colors.primaryBorderColor
                } else {
                    DropInTheme.colors.primaryDisableBorderColor
                },
                DropInTheme.shapes.buttonShape
            ),
        enabled = isEnable,
        shape = DropInTheme.shapes.buttonShape,
        colors = DropInTheme.colors.primaryButtonColors(),
        contentPadding = PaddingValues(vertical = 13.dp)
    ) {
        Text(
            text,
            style = DropInTheme.textStyles.button(
                DropInTextStyles.Weight.Bold
            )
        )
    }
}

/**
 * Always enabled, because isEnable is not passed on and CommonTextButton's default applies. The
 * label is read through the context on every recomposition rather than through stringResource.
 */
@Composable
fun DirectionButton(
    modifier: Modifier = Modifier,
    onDirectionClick: () -> Unit = {}
) {
    val direction = LocalContext.current.getString(R.string.direction)
    CommonTextButton(
        modifier = modifier,
        text = direction,
        click = onDirectionClick
    )
}

/**
 * The label depends only on duration, and enabling depends only on isEnable, so a zero-duration
 * "no route" button can still be enabled and clickable, as the preview shows.
 */
@Composable
fun StartButton(
    modifier: Modifier = Modifier,
    duration: Duration,
    isEnable: Boolean,
    onClick: () -> Unit = {}
) {
    // Only an exact zero picks the no-route label. For example, 10.minutes and any negative
    // duration both get start_navigation, and Duration.ZERO gets no_route.
    val title = if (duration == 0.seconds) {
        stringResource(id = R.string.no_route)
    } else {
        stringResource(id = R.string.start_navigation)
    }

    CommonTextButton(
        modifier = modifier,
        text = title,
        isEnable = isEnable,
        click = onClick
    )
}

/**
 * A square buttonSize by buttonSize button using Material's default content padding. The Icon
 * takes its tint from the content color the Button supplies, so it follows searchButtonColors for
 * the enabled and disabled states.
 */
@Composable
fun SearchButton(
    modifier: Modifier = Modifier,
    isEnable: Boolean = true,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .size(buttonSize)
            .border(
                1.dp,
                if (isEnable) {
                    DropInTheme.colors.searchButtonBorderColor
                } else {
                    DropInTheme.colors.searchButtonDisableBorderColor
                },
                DropInTheme.shapes.buttonShape
            ),
        enabled = isEnable,
        shape = DropInTheme.shapes.buttonShape,
        colors = DropInTheme.colors.searchButtonColors(),
    ) {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null
        )
    }
}

/**
 * A square button with secondary colors whose icon comes from a raw resource rendered by Coil.
 * GlobalContext.get() resolves the ImageLoader on each recomposition.
 */
@Composable
fun ShareButton(
    modifier: Modifier = Modifier,
    isEnable: Boolean = true,
    onClick: () -> Unit
) {
    Button(
        onClick = onClick,
        modifier = modifier
            .size(buttonSize)
            .border(
                1.dp,
                if (isEnable) {
                    DropInTheme.colors.secondaryBorderColor
                } else {
                    DropInTheme.colors.secondaryDisableBorderColor
                },
                DropInTheme.shapes.buttonShape
            ),
        enabled = isEnable,
        shape = DropInTheme.shapes.buttonShape,
        colors = DropInTheme.colors.secondaryButtonColors(),
    ) {
        // The icon is tinted with the button's content color for the current enabled state
        AsyncImage(
            model = R.raw.icon_share,
            contentDescription = "",
            imageLoader = GlobalContext.get().get<ImageLoader>(),
            colorFilter = ColorFilter.tint(
                DropInTheme.colors.secondaryButtonColors().contentColor(isEnable).value
            )
        )
    }
}

/**
 * A 30dp icon used as a close control. RoundedCornerShape(50) is 50 percent corners, so the clip
 * is a circle. Clipping before clickable keeps the press ripple inside that circle.
 * remember(onCancel) keeps the same click lambda until a different onCancel is passed.
 */
@Composable
fun CancelButton(
    onCancel: () -> Unit
) {
    Icon(
        imageVector = Icons.Default.Cancel,
        modifier = Modifier
            .size(30.dp)
            .clip(RoundedCornerShape(50))
            .clickable(
                onClick = remember(onCancel) {
                    {
                        onCancel.invoke()
                    }
                }
            ),
        contentDescription = null,
        tint = DropInTheme.colors.titleTextColor
    )
}

/**
 * Same circular 30dp clickable icon as CancelButton, but the tint is a parameter that defaults to
 * titleTextColor so callers can recolor it, for example on a dark background.
 */
@Composable
fun LeftArrowButton(
    tint: Color = DropInTheme.colors.titleTextColor,
    onClick: () -> Unit
) {
    Icon(
        imageVector = Icons.Default.ArrowBack,
        modifier = Modifier
            .size(30.dp)
            .clip(RoundedCornerShape(50))
            .clickable(
                onClick = remember(onClick) {
                    {
                        onClick.invoke()
                    }
                }
            ),
        contentDescription = null,
        tint = tint
    )
}

/**
 * The caller's modifier sizes the Box, and CommonTextButton fills its width. Passing empty text
 * keeps the button's normal height and border while leaving the center free for the spinner.
 * isEnable and onClick go straight to the underlying button.
 */
@Composable
fun LoadingButton(
    modifier: Modifier = Modifier,
    isEnable: Boolean,
    onClick: () -> Unit = {},
) {
    // The loading indicator is drawn on top of the button
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        CommonTextButton(
            text = "",
            isEnable = isEnable,
            click = onClick
        )

        LoadingCircle(
            modifier = Modifier.size(20.dp),
            color = Color.White,
        )
    }
}

/**
 * A horizontally scrolling strip of category shortcuts. Each entry pairs icon URLs with a label
 * pair: the label pair's first string is shown, and the whole label pair is passed to
 * onCategoryButtonClick. The leading and trailing spacers of mainHorizontalPadding align the first
 * and last items with the screen padding and let them scroll fully into view.
 */
@Composable
fun CategoryButtonBox(
    categorySet: List<Pair<IconUrls, Pair<String, String>>>,
    onCategoryButtonClick: (Pair<String, String>) -> Unit
) {
    ScrollableRow(
        rememberScrollState(),
        modifier = Modifier.fillMaxWidth(),
        content = {
            Spacer(modifier = Modifier.width(mainHorizontalPadding))
            categorySet.forEachIndexed { index, pair ->
                Row {
                    // Gaps go only between items. For three entries the strip is: padding, item,
                    // 8dp, item, 8dp, item, padding.
                    if (index != 0) {
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    // Each item is a fixed 60dp-wide column with a 40dp icon over its label.
                    // Passing indication = null removes the press ripple, so taps give no visual
                    // feedback.
                    Column(
                        modifier = Modifier
                            .width(60.dp)
                            .clickable(
                                interactionSource = MutableInteractionSource(),
                                indication = null,
                                onClick = {
                                    onCategoryButtonClick.invoke(pair.second)
                                }
                            ),
                        verticalArrangement = Arrangement.SpaceBetween,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Falls back to the default icon when the category icon fails to load
                        AsyncImage(
                            model = pair.first.url,
                            contentDescription = null,
                            modifier = Modifier
                                .size(40.dp),
                            imageLoader = GlobalContext.get().get<ImageLoader>(),
                            error = rememberAsyncImagePainter(
                                model = pair.first.defaultUrl,
                                imageLoader = GlobalContext.get().get<ImageLoader>()
                            ),
                        )
                        // In the 60dp width, long labels wrap to a second line and are then cut
                        // with an ellipsis.
                        Text(
                            modifier = Modifier.padding(top = 4.dp),
                            text = pair.second.first,
                            style = DropInTheme.textStyles.caption1(DropInTextStyles.Weight.Regular),
                            color = DropInTheme.colors.titleTextColor,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2
                        )
                    }
                }
            }
            Spacer(modifier = Modifier.width(mainHorizontalPadding))
        }
    )
}

/**
 * Declared on RowScope because weight(1f) needs a Row parent. Sibling VehicleButtons split the
 * row's width equally, so three of them each take a third, and each fills the row's height.
 * Selection changes the fill, the elevation and the icon tint together.
 */
@Composable
internal fun RowScope.VehicleButton(
    icon: Int,
    selected: Boolean,
    onClick: () -> Unit = {}
) {
    val colors = if (selected) {
        DropInTheme.colors.primaryButtonColors()
    } else {
        // Only the background is overridden here. The content color from these defaults has no
        // effect on the icon because the Image below sets its own tint.
        ButtonDefaults.buttonColors(backgroundColor = Color.Transparent)
    }
    // Unselected buttons are drawn flat
    val elevation = if (selected) {
        ButtonDefaults.elevation()
    } else {
        ButtonDefaults.elevation(
            defaultElevation = 0.dp,
            pressedElevation = 0.dp,
            disabledElevation = 0.dp,
            hoveredElevation = 0.dp,
            focusedElevation = 0.dp
        )
    }
    Button(
        onClick = onClick,
        modifier = Modifier
            .weight(1f)
            .fillMaxHeight(),
        elevation = elevation,
        shape = DropInTheme.shapes.buttonShape,
        colors = colors,
        contentPadding = PaddingValues(10.dp)
    ) {
        // The tints are inverted so the icon contrasts with the fill: primaryContentColor on the
        // filled selected button, primaryColor on the transparent unselected one.
        val tint = if (selected) {
            DropInTheme.colors.primaryContentColor
        } else {
            DropInTheme.colors.primaryColor
        }
        // FillHeight scales the icon to the button's height inside the 10dp padding, and the width
        // follows from the icon's aspect ratio.
        Image(
            painter = painterResource(id = icon),
            contentDescription = "",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillHeight,
            colorFilter = ColorFilter.tint(tint)
        )
    }
}

/**
 * Shows the alert buttons in both enabled states on the static background, using the same padding
 * and full-width modifier a dialog would pass.
 */
@Composable
private fun DialogButtonsPreview() {
    PreviewRow {
        Column(
            modifier = Modifier
                .background(DropInTheme.colors.objectStaticBackgroundColor)
                .width(330.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            AlertConfirmButton(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                text = "Confirm",
                isEnable = true
            )
            // The column already puts 16dp between children, so this spacer makes the gap between
            // the two confirm buttons 16 + 8 + 16 = 40dp.
            Spacer(modifier = Modifier.height(8.dp))
            AlertConfirmButton(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                text = "Confirm",
                isEnable = false
            )
            AlertCancelButton(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                text = "Cancel",
                isEnable = true
            )
            AlertCancelButton(
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth(),
                text = "Cancel",
                isEnable = false
            )
        }
    }
}

/**
 * Covers all four combinations of a zero or nonzero duration with enabled or disabled, including
 * an enabled no-route button.
 */
@Composable
private fun StartButtonPreview() {
    PreviewColumn {
        StartButton(duration = 10.minutes, isEnable = true)
        StartButton(duration = 10.minutes, isEnable = false)
        StartButton(duration = Duration.ZERO, isEnable = true)
        StartButton(duration = Duration.ZERO, isEnable = false)
    }
}

/**
 * DirectionButton has no enabled parameter, so only one state is shown.
 */
@Composable
private fun DirectionButtonPreview() {
    PreviewRow {
        DirectionButton()
    }
}

/**
 * Compares the share and search buttons side by side, so their secondary and search border and
 * fill colors can be checked in each state.
 */
@Composable
private fun SquareButtonPreview() {
    PreviewRow {
        ShareButton(isEnable = true) {}
        ShareButton(isEnable = false) {}
        SearchButton(isEnable = true) {}
        SearchButton(isEnable = false) {}
    }
}

/**
 * Shows the cancel icon alone with its default title-text tint.
 */
@Composable
private fun CancelButtonPreview() {
    PreviewRow {
        CancelButton {}
    }
}

/**
 * Shows the spinner over both an enabled and a disabled empty button.
 */
@Composable
private fun LoadingButtonPreview() {
    PreviewColumn {
        LoadingButton(isEnable = true)
        LoadingButton(isEnable = false)
    }
}
