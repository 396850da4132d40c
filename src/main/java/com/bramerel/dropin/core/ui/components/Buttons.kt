/*
 * Provides the reusable Compose buttons for the app's screens: full-width text buttons, square
 * icon buttons for search and share, round icon buttons for cancel and back, a two-mode vehicle
 * switcher, a loading button, a horizontal category row and the two alert dialog buttons. Most of
 * them read shape, colours and text styles from DropInTheme. Where a button has an enabled flag,
 * it picks both the Material button state and a matching border colour. The search and share icons
 * are decoded by an ImageLoader fetched from the Koin global context, so Koin must be started
 * before those buttons compose. No component keeps state of its own; every click is handed to a
 * caller-supplied lambda, and the previews at the end show the enabled and disabled variants.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import coil.ImageLoader
import coil.compose.AsyncImage

import com.bramerel.dropin.R
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.constant.IconUrls
import com.bramerel.dropin.core.ui.buttonSize
import com.bramerel.dropin.core.ui.theme.Dust_Red_2
import com.bramerel.dropin.core.ui.theme.Dust_Red_6
import com.bramerel.dropin.core.ui.theme.Grey_1
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.utils.getIcon

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

import org.koin.core.context.GlobalContext

@Composable
fun DirectionButton(modifier: Modifier = Modifier, onDirectionClick: () -> Unit = {}) {
    // Resolves the label through the current Context rather than stringResource, then delegates to
    // CommonTextButton with isEnable left at its default of true, so this button is always
    // enabled.
    CommonTextButton(modifier, LocalContext.current.getString(R.string.direction), click = onDirectionClick)
}

/**
 * Shares one button between two labels: a 60000 ms duration shows the start-navigation text, while
 * exactly 0 seconds shows the no-route text. isEnable does not depend on duration, so a caller
 * must pass false itself if a no-route press should be inert.
 */
@Composable
fun StartButton(modifier: Modifier = Modifier, duration: Duration, isEnable: Boolean, onClick: () -> Unit = {}) {
    // A zero duration means no route could be found
    CommonTextButton(modifier, if (duration == 0.seconds) stringResource(R.string.no_route) else stringResource(R.string.start_navigation), isEnable, onClick)
}

/**
 * Fills the available width at the fixed buttonSize height and draws a 1 dp outline in the button
 * shape whose colour follows isEnable, so a disabled button keeps a visible border in the disabled
 * colour. With the default empty text it renders as a blank bar, which LoadingButton relies on.
 */
@Composable
fun CommonTextButton(modifier: Modifier = Modifier, text: String = "", isEnable: Boolean = true, click: () -> Unit) {
    val shape = DropInTheme.shapes.buttonShape
    // The caller's modifier comes first in the chain, so anything it adds, such as outer padding,
    // is applied outside the width, height and border set here.
    Button(onClick = click, enabled = isEnable, shape = shape, colors = DropInTheme.colors.primaryButtonColors, contentPadding = PaddingValues(vertical = 13.dp), modifier = modifier.fillMaxWidth().height(buttonSize).border(1.dp, if (isEnable) DropInTheme.colors.primaryBorderColor else DropInTheme.colors.primaryDisableBorderColor, DropInTheme.shapes.buttonShape)) {
        Text(text, style = DropInTheme.textStyles.button(DropInTextStyles.Weight.Bold))
    }
}

/**
 * Square button with side buttonSize whose border colour switches with isEnable, as in
 * CommonTextButton. The icon comes from a raw resource decoded by the Koin-provided ImageLoader
 * and is drawn without a colour filter.
 */
@Composable
fun SearchButton(modifier: Modifier = Modifier, isEnable: Boolean = true, onClick: () -> Unit) {
    val shape = DropInTheme.shapes.buttonShape
    Button(modifier = modifier.size(buttonSize).border(1.dp, if (isEnable) DropInTheme.colors.searchButtonBorderColor else DropInTheme.colors.searchButtonDisableBorderColor, shape), shape = shape, colors = DropInTheme.colors.searchButtonColors, enabled = isEnable, onClick = onClick) {
        AsyncImage(model = R.raw.icon_search, contentDescription = "", imageLoader = GlobalContext.get().get<ImageLoader>())
    }
}

/**
 * Same square layout as SearchButton, but it uses the secondary colour set and the secondary
 * border colours.
 */
@Composable
fun ShareButton(modifier: Modifier = Modifier, isEnable: Boolean = true, onClick: () -> Unit) {
    val shape = DropInTheme.shapes.buttonShape
    Button(modifier = modifier.size(buttonSize).border(1.dp, if (isEnable) DropInTheme.colors.secondaryBorderColor else DropInTheme.colors.secondaryDisableBorderColor, shape), shape = shape, colors = DropInTheme.colors.secondaryButtonColors, enabled = isEnable, onClick = onClick) {
        // Tints the icon with the content colour that secondaryButtonColors reports for the
        // current enabled state, read through the returned State, so the image changes colour
        // together with the button text colour.
        AsyncImage(model = R.raw.icon_share, contentDescription = "", imageLoader = GlobalContext.get().get<ImageLoader>(), colorFilter = ColorFilter.tint(DropInTheme.colors.secondaryButtonColors.contentColor(isEnable).value))
    }
}

/**
 * A 30 dp close icon clipped to a circle, since RoundedCornerShape(50) means 50 percent corners.
 * The clip comes before clickable so the press ripple stays round, and the icon has no content
 * description.
 */
@Composable
fun CancelButton(onCancel: () -> Unit) {
    Icon(Icons.Default.Close, contentDescription = null, modifier = Modifier.size(30.dp).clip(RoundedCornerShape(50)).clickable { onCancel() }, tint = DropInTheme.colors.titleTextColor)
}

/**
 * Same round clickable icon as CancelButton, but the caller chooses the tint, which defaults to
 * the theme title colour.
 */
@Composable
fun LeftArrowButton(tint: Color = DropInTheme.colors.titleTextColor, onClick: () -> Unit) {
    Icon(Icons.Default.KeyboardArrowLeft, contentDescription = null, modifier = Modifier.size(30.dp).clip(RoundedCornerShape(50)).clickable { onClick() }, tint = tint)
}

/**
 * Shows the two candidate modes side by side in a 48 dp bordered row and highlights whichever
 * equals vehicle. onSwitch takes no argument, so the caller decides the new mode. If vehicle
 * matches neither candidate, both buttons look unselected and either tap calls onSwitch; if both
 * candidates are the active mode, no tap does anything.
 */
@Composable
fun VehicleSwitcher(modifier: Modifier = Modifier, vehicle: DIConfig.NavigationMode, candidates: Pair<DIConfig.NavigationMode, DIConfig.NavigationMode>, onSwitch: () -> Unit = {}) {
    Row(modifier = modifier.height(48.dp).border(1.dp, DropInTheme.colors.primaryColor, DropInTheme.shapes.buttonShape).padding(4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        val (firstMode, secondMode) = candidates
        // Switching only happens when the mode that is not active gets tapped
        VehicleButton(icon = firstMode.getIcon(), selected = vehicle == firstMode) {
            if (vehicle != firstMode) onSwitch()
        }
        Spacer(Modifier.width(4.dp))
        VehicleButton(icon = secondMode.getIcon(), selected = vehicle == secondMode) {
            if (vehicle != secondMode) onSwitch()
        }
    }
}

/**
 * Each button takes weight 1f in the row, so the pair split the width equally and fill the height.
 * The selected one uses the primary colours and default elevation. The other gets a transparent
 * background and all five elevation values set to zero, so only its primary-tinted icon shows.
 * icon is a drawable resource id.
 */
@Composable
private fun RowScope.VehicleButton(icon: Int, selected: Boolean, onClick: () -> Unit = {}) {
    val shape = DropInTheme.shapes.buttonShape
    Button(onClick = onClick, elevation = if (selected) ButtonDefaults.elevation() else ButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp, 0.dp), shape = shape, contentPadding = PaddingValues(10.dp), colors = if (selected) DropInTheme.colors.primaryButtonColors else ButtonDefaults.buttonColors(backgroundColor = Color.Transparent), modifier = Modifier.weight(1f).fillMaxHeight()) {
        // ContentScale.Fit keeps the icon's aspect ratio inside the 10 dp content padding.
        Image(painterResource(icon), modifier = Modifier.fillMaxSize(), contentDescription = "", contentScale = ContentScale.Fit, colorFilter = ColorFilter.tint(if (selected) DropInTheme.colors.primaryContentColor else DropInTheme.colors.primaryColor))
    }
}

/**
 * Stacks a blank CommonTextButton under a 20 dp white LoadingCircle in a centred Box, so the
 * spinner sits over the middle of the button. The caller's modifier sizes and places the Box.
 */
@Composable
fun LoadingButton(modifier: Modifier = Modifier, isEnable: Boolean, onClick: () -> Unit = {}) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        CommonTextButton(click = onClick, modifier = Modifier, isEnable = isEnable, text = "")
        LoadingCircle(Modifier.size(20.dp), Color.White)
    }
}

/**
 * Lays the categories out in a lazily composed horizontal row with 16 dp side padding. Each entry
 * pairs an IconUrls value with a pair of strings. For every position, categoryButtonItem receives
 * the index, the entry, the whole list and the callback, which takes a string pair.
 */
@Composable
fun CategoryButtonBox(categorySet: List<Pair<IconUrls, Pair<String, String>>>, onCategoryButtonClick: (Pair<String, String>) -> Unit) {
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        contentPadding = PaddingValues(horizontal = 16.dp, vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No key is given, so items are tracked by position in the list.
        itemsIndexed(categorySet) { index, category ->
            categoryButtonItem(
                index = index,
                category = category,
                categorySet = categorySet,
                onCategoryButtonClick = onCategoryButtonClick,
            )
        }
    }
}

/**
 * Dialog cancel action with a Dust_Red_2 background and border and Dust_Red_6 text. These are raw
 * palette values wrapped in Color, not theme colours. Unlike CommonTextButton it does not fill the
 * width, so the caller sizes it through modifier. isEnable reaches only the Button; the border
 * colour stays the same when disabled.
 */
@Composable
fun AlertCancelButton(
    modifier: Modifier = Modifier,
    text: String = "",
    isEnable: Boolean = true,
    click: () -> Unit = {},
) {
    val shape = DropInTheme.shapes.buttonShape
    Button(
        onClick = click,
        enabled = isEnable,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color(Dust_Red_2),
            contentColor = Color(Dust_Red_6)
        ),
        contentPadding = PaddingValues(vertical = 13.dp),
        modifier = modifier.height(buttonSize).border(1.dp, Color(Dust_Red_2), DropInTheme.shapes.buttonShape),
    ) {
        Text(
            text = text,
            style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
        )
    }
}

/**
 * Counterpart of AlertCancelButton that uses Dust_Red_6 for the background and border and Grey_1
 * for the text. Its layout, padding, text style and enabled handling are otherwise identical.
 */
@Composable
fun AlertConfirmButton(
    modifier: Modifier = Modifier,
    text: String = "",
    isEnable: Boolean = true,
    click: () -> Unit = {}
) {
    val shape = DropInTheme.shapes.buttonShape
    Button(
        onClick = click,
        enabled = isEnable,
        shape = shape,
        colors = ButtonDefaults.buttonColors(
            backgroundColor = Color(Dust_Red_6),
            contentColor = Color(Grey_1)
        ),
        contentPadding = PaddingValues(vertical = 13.dp),
        modifier = modifier.height(buttonSize).border(1.dp, Color(Dust_Red_6), DropInTheme.shapes.buttonShape),
    ) {
        Text(
            text = text,
            style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun DialogButtonsPreview() {
    PreviewRow {
        AlertCancelButton(text = "Dialog Cancel Button")

        AlertConfirmButton(text = "Dialog Confirm Button")
    }
}

/**
 * Covers the three StartButton cases: a 60000 ms duration showing the start label, and a zero
 * duration showing the no-route label both enabled and disabled.
 */
@Preview(showBackground = true, widthDp = 373, backgroundColor = 0xFFFFFFFF)
@Composable
private fun StartButtonPreview() {
    PreviewColumn {
        StartButton(modifier = Modifier, duration = 60000.milliseconds, isEnable = true)
        StartButton(modifier = Modifier, duration = 0.seconds, isEnable = true)
        StartButton(modifier = Modifier, duration = 0.seconds, isEnable = false)
    }
}

/**
 * Shows the loading spinner over a disabled button and then over an enabled one.
 */
@Preview(showBackground = true, widthDp = 373, backgroundColor = 0xFFFFFFFF)
@Composable
private fun LoadingButtonPreview() {
    PreviewColumn {
        LoadingButton(modifier = Modifier, isEnable = false)
        LoadingButton(modifier = Modifier, isEnable = true)
    }
}

/**
 * Uses the same Walking and DRIVE pair twice, once with each mode active, to show both highlight
 * positions.
 */
@Preview(showBackground = true, widthDp = 373, backgroundColor = 0xFFFFFFFF)
@Composable
private fun VehicleSwitcherPreview() {
    PreviewColumn {
        VehicleSwitcher(modifier = Modifier, vehicle = DIConfig.NavigationMode.Walking, candidates = DIConfig.NavigationMode.Walking to DIConfig.NavigationMode.DRIVE)
        VehicleSwitcher(modifier = Modifier, vehicle = DIConfig.NavigationMode.DRIVE, candidates = DIConfig.NavigationMode.Walking to DIConfig.NavigationMode.DRIVE)
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun CancelButtonPreview() {
    PreviewRow {
        CancelButton {}
    }
}

@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun DirectionButtonPreview() {
    PreviewRow {
        DirectionButton()
    }
}

/**
 * Renders the search and share buttons each enabled and then disabled, to compare their border and
 * tint changes.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
private fun SquareButtonPreview() {
    PreviewRow {
        SearchButton(isEnable = true) {}
        SearchButton(isEnable = false) {}

        ShareButton(isEnable = true) {}
        ShareButton(isEnable = false) {}
    }
}
