/*
 * Draws the map's follow-location button as a shaped, shadowed image. The icon is picked from the
 * follow mode and the current location, and it is tinted with the primary color only when that
 * location carries floor info. Clicks go straight to onClick, and the button keeps no state of its
 * own besides its interaction source.
 */
package com.bramerel.dropin.core.ui.map

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import coil.compose.AsyncImage
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.LocationInfo
import com.bramerel.dropin.core.ui.floorSelectorSize
import com.bramerel.dropin.core.ui.theme.DropInTheme
import org.koin.core.context.GlobalContext

@Composable
fun MyLocationButton(
    followUserMode: Int? = 0,
    currentLocation: LocationInfo?,
    onClick: () -> Unit = {},
) {
    // Remembered so the same source survives recomposition; because indication is null below, taps
    // show no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Shadow is applied before clip so the shadow is drawn outside the clipped button shape
    // instead of being cut off by it.
    val modifier =
        Modifier
            .size(floorSelectorSize)
            .shadow(5.dp, shape = DropInTheme.shapes.buttonShape)
            .clip(DropInTheme.shapes.buttonShape)
            .background(DropInTheme.colors.floorSelectorColor)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick,
            )
    val isIndoor = currentLocation?.floorInfo != null
    // Icon depends on the follow mode and on whether the location has floor info
    val icon =
        when {
            // The checks run in order, so a null mode wins over a null location: with neither set,
            // the no-permission icon shows. Example: mode 2 with floor info gives
            // icon_indoor_follow, and mode 2 without it gives icon_gps_follow. Any mode other than
            // 0, 2 or 8 gives icon_no_active.
            followUserMode == null -> {
                R.raw.icon_no_permission
            }

            currentLocation == null -> {
                R.raw.icon_no_active
            }

            else -> {
                when (followUserMode) {
                    0 -> {
                        if (isIndoor) {
                            R.raw.icon_indoor_none
                        } else {
                            R.raw.icon_gps_none
                        }
                    }

                    2 -> {
                        if (isIndoor) {
                            R.raw.icon_indoor_follow
                        } else {
                            R.raw.icon_gps_follow
                        }
                    }

                    8 -> {
                        if (isIndoor) {
                            R.raw.icon_indoor_heading
                        } else {
                            R.raw.icon_gps_heading
                        }
                    }

                    else -> {
                        R.raw.icon_no_active
                    }
                }
            }
        }

    // Fetched from the global Koin container on every recomposition, so an ImageLoader must be
    // registered there before this composable runs.
    val imageLoader =
        GlobalContext.get().get<ImageLoader>()

    var colorFilter: ColorFilter? = null
    // Left null outdoors, so outdoor icons keep their own colors.
    if (isIndoor) {
        colorFilter = ColorFilter.tint(DropInTheme.colors.primaryColor)
    }

    AsyncImage(
        model = icon,
        contentDescription = "",
        imageLoader = imageLoader,
        modifier = modifier,
        colorFilter = colorFilter,
    )
}
