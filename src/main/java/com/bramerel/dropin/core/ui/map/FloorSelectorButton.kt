/*
 * Shows one floor button for the map's current indoor building, labelled with the current floor's
 * code and marked with a badge when a reported floor matches it. FloorSelectorButton draws nothing
 * unless there is a building with at least one floor name and a current floor. It then passes
 * control to CollapseBox, which wraps a single ItemBox in the theme's button shape with a shadow
 * and clipping. A tap on the box calls the caller's onClick.
 */
package com.bramerel.dropin.core.ui.map

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.core.ui.floorSelectorSize
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

@Composable
fun FloorSelectorButton(
    mapCurrentBuilding: IndoorBuilding?,
    mapCurrentFloorInfo: FloorInfo?,
    currentFloor: String?,
    onClick: () -> Unit
) {
   val indoorBuilding = mapCurrentBuilding ?: return
    val floors = indoorBuilding.floorNames
    // An empty floorNames list hides the button even when a current floor is known.
    if (floors.isEmpty()) return
    val selectedFloor = mapCurrentFloorInfo ?: return

    CollapseBox(selectedFloor, currentFloor, onClick)
}

@Composable
private fun CollapseBox(
    floorSnapshot: FloorInfo,
    reportFloor: String?,
    changeFloor: () -> Unit
) {
    val buttonShape = DropInTheme.shapes.buttonShape
    Box(
        modifier = Modifier
            .shadow(elevation = 5.dp, shape = buttonShape)
            .clip(buttonShape),
        contentAlignment = Alignment.TopStart
    ) {
        // The badge test compares reportFloor with the floor's id, not with the code shown as the
        // label.
        ItemBox(
            floorSnapshot.code,
            DropInTheme.colors.floorSelectorCurrentColor,
            DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Bold),
            DropInTheme.colors.floorSelectorCurrentTextColor,
            reportFloor == floorSnapshot.id
        ) {
            // The floor name handed to this lambda is ignored, so a tap only triggers changeFloor.
            changeFloor()
        }
    }
}

@Composable
private fun ItemBox(
    floorName: String,
    boxColor: Color,
    textStyle: TextStyle,
    textColor: Color,
    needBadge: Boolean,
    onFloorClick: (String) -> Unit
) {
    // This source is passed to clickable with a null indication, so a tap shows no ripple.
    val interactionSource = MutableInteractionSource()
    Box(
        modifier = Modifier
            .size(floorSelectorSize)
            .background(boxColor)
            .clickable(interactionSource, null) { onFloorClick(floorName) },
        contentAlignment = Alignment.Center
    ) {
        BadgedBox(badge = {
            if (needBadge) {
                Badge(
                    modifier = Modifier.offset(x = 2.dp, y = (-2).dp),
                    containerColor = DropInTheme.colors.badgeColor
                )
            }
        }) {
            Text(
                text = floorName,
                color = textColor,
                style = textStyle,
            )
        }
    }
}
