/*
 * Wraps composable content in the SDK theme inside a Box, Column or Row with a background colour
 * (white by default) and 10 dp padding, placing children from the top-start corner. Each content
 * lambda receives the matching layout scope, so children can use that scope's modifiers.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
fun PreviewBox(background: Color = Color.White, content: @Composable BoxScope.() -> Unit) {
    BramerelDropInSDKTheme {
        Box(
            Modifier
                .background(background)
                .padding(10.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            content()
        }
    }
}

@Composable
fun PreviewColumn(background: Color = Color.White, content: @Composable ColumnScope.() -> Unit) {
    BramerelDropInSDKTheme {
        Column(
            Modifier
                .background(background)
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            content()
        }

    }
}

@Composable
fun PreviewRow(background: Color = Color.White, content: @Composable RowScope.() -> Unit) {
    BramerelDropInSDKTheme {
        Row(
            Modifier
                .background(background)
                .padding(10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            content()
        }

    }
}
