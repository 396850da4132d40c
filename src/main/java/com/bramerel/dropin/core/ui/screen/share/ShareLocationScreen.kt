/*
 * Shows a bottom sheet for a shared pinned location and keeps the map in step with it.
 * ShareLocationScreen reads the info from ShareLocationThings and hands it, with the map
 * controller from LocalDropInContext, to HandlePinOnMap, then renders ShareLocationMainContent.
 * HandlePinOnMap focuses the map on the location while the screen is in composition and removes
 * its marker when the screen leaves. The back gesture and the cancel button both report the venue
 * id through onClose, while the direction button passes the whole info to onDirect.
 */
package com.bramerel.dropin.core.ui.screen.share

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.R
import com.bramerel.dropin.api.interfaces.IMapController
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.ui.component.BottomSheetWrapper
import com.bramerel.dropin.core.ui.component.CancelButton
import com.bramerel.dropin.core.ui.component.DirectionButton
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.viewmodel.core.ShareLocationThings
import kotlin.math.abs

@Composable
private fun HandlePinOnMap(controller: IMapController, info: ShareLocationInfo) {
    // Keyed on info and controller, so when either changes the old onDispose runs first, removing
    // the previous marker with the previous info, and then the map focuses on the new location.
    DisposableEffect(info, controller) {
        controller.focusOnShareLocation(info)
        onDispose {
            controller.removeShareLocationMarker(info)
        }
    }
}

@Composable
private fun ShareLocationMainContent(
    info: ShareLocationInfo,
    onDirect: (ShareLocationInfo) -> Unit,
    onClose: (venueId: String?) -> Unit
) {
    // Back presses go to the same onClose as the cancel button, passing venueId, which may be
    // null.
    BottomSheetWrapper(backInterceptor = { onClose(info.venueId) }) {
        Column(
            modifier = Modifier.padding(horizontal = mainHorizontalPadding, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            //head
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // weight with fill set to false lets a long title shrink and ellipsize on one line
                // so the cancel button stays visible, without stretching a short title across the
                // row.
                Text(
                    modifier = Modifier.weight(1f, false),
                    text = "Pinned location",
                    style = DropInTheme.textStyles.title3(DropInTextStyles.Weight.Bold),
                    color = DropInTheme.colors.titleTextColor,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 1
                )
                CancelButton(onCancel = { onClose(info.venueId) })
            }

            Spacer(modifier = Modifier.heightIn(min = 7.dp))

            Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                Image(
                    colorFilter = ColorFilter.tint(DropInTheme.colors.detailIconColor),
                    painter = painterResource(R.drawable.icon_address),
                    contentDescription = "",
                    modifier = Modifier.size(20.dp)
                )
                Spacer(modifier = Modifier.width(10.dp))
                // The sign picks the hemisphere and abs drops it from the number, so lat -33.5 and
                // lon 151.25 read "33.5°S, 151.25°E"; zero counts as N or E, and the Double is
                // printed unrounded.
                Text(
                    text = "${abs(info.lat)}°${if (info.lat < 0) "S" else "N"}, ${abs(info.lon)}°${if (info.lon < 0) "W" else "E"}",
                    style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular),
                    color = DropInTheme.colors.titleTextColor,
                )
            }

            DirectionButton(
                modifier = Modifier.padding(vertical = 20.dp),
                onDirectionClick = {
                    onDirect(info)
                }
            )

        }
    }
}

@Composable
fun ShareLocationScreen(
    shareLocationThings: ShareLocationThings,
    onDirect: (ShareLocationInfo) -> Unit,
    onClose: (String?) -> Unit
) {
    // Read on every recomposition, so new info from ShareLocationThings re-keys the map effect
    // below.
    val shareLocationInfo = shareLocationThings.shareLocationInfo
    HandlePinOnMap(LocalDropInContext.current.mapController, shareLocationInfo)
    ShareLocationMainContent(shareLocationInfo, onDirect, onClose)
}
