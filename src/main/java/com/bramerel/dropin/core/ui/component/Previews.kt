/*
 * Wraps preview content in the SDK theme with a background and 10dp padding, in Box, Column and
 * Row variants that differ only in layout. Each passes its layout's scope as the content receiver,
 * so previewed children can use scope-specific modifiers such as weight or align.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.core.ui.theme.BramerelDropInSDKTheme

@Composable
internal fun PreviewBox(background: Color = Color.White, content: @Composable BoxScope.() -> Unit) {
    BramerelDropInSDKTheme {
        // Background is applied before padding, so the colour also fills the 10dp inset around the
        // content.
        Box(modifier = Modifier
            .background(background)
            .padding(10.dp)
        ) {
            content()
        }
    }
}

@Composable
internal fun PreviewColumn(
    background: Color = Color.White,
    content: @Composable ColumnScope.() -> Unit
) {
    BramerelDropInSDKTheme {
        // Top arrangement and Start alignment stack the children from the top leading corner.
        Column(
            modifier = Modifier
                .background(background)
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }
    }
}

@Composable
internal fun PreviewRow(
    background: Color = Color.White,
    content: @Composable RowScope.() -> Unit
) {
    BramerelDropInSDKTheme {
        // Children start at the leading edge and align to the top.
        Row(
            modifier = Modifier
                .background(background)
                .padding(10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            content()
        }
    }
}
