package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.BuildingInfo
import com.bramerel.dropin.core.beans.EventInfo
import com.bramerel.dropin.core.beans.PoiInfo
import com.bramerel.dropin.core.beans.VenueInfo
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme

/**
 * Asks what to share: the place or event on show (onShareData) or the current location
 * (onShareCurLocation). Dismissing or cancelling calls onClosePopup.
 */
@Composable
fun SharePopup(
    isShow: Boolean,
    shareState: ShareState,
    onClosePopup: () -> Unit,
    onShareCurLocation: () -> Unit,
    onShareData: () -> Unit,
) {
    if (!isShow) return
    val name = when (val info = shareState.info) {
        is VenueInfo -> info.nameWithLocale
        is BuildingInfo -> info.buildingName
        is PoiInfo -> info.name
        is EventInfo -> info.eventName
        else -> null
    } ?: ""
    Dialog(onDismissRequest = onClosePopup) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(DropInTheme.colors.backgroundColor, DropInTheme.shapes.bottomSheetShape)
                .padding(vertical = 8.dp)
        ) {
            ShareItem(Icons.Default.Share, name, onShareData)
            MyDivider()
            ShareItem(Icons.Default.MyLocation, stringResource(R.string.current_location), onShareCurLocation)
            MyDivider()
            Text(
                text = stringResource(R.string.cancel),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onClosePopup)
                    .padding(16.dp),
                color = DropInTheme.colors.subTitleTextColor,
                style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
            )
        }
    }
}

@Composable
private fun ShareItem(icon: ImageVector, text: String, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icon, contentDescription = "", tint = DropInTheme.colors.primaryColor)
        Spacer(modifier = Modifier.width(12.dp))
        Text(
            text = text,
            color = DropInTheme.colors.titleTextColor,
            style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Bold)
        )
    }
}
