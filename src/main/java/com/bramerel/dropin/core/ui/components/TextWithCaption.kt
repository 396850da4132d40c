/*
 * Draws a 48dp-tall, themed box that looks like a text input: a caption label on the left and the
 * given text after it, inside a rounded, bordered field. The field is read-only and its
 * onValueChange does nothing, so the shown text changes only when the caller passes a new text. A
 * remembered hasFocus flag, set by the focus callback, picks the border color. Each time the field
 * gains focus, onClick runs and the soft keyboard is hidden.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp

import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme

/**
 * The caller is expected to size the width through modifier, since only the height is fixed here.
 * Because onClick is tied to focus gain rather than to a tap handler, a second tap while the field
 * is already focused does not call it again.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TextWithCaption(
    modifier: Modifier = Modifier,
    text: String,
    caption: String,
    onClick: () -> Unit = {}
) {
    Surface(
        modifier = modifier.height(48.dp),
        shape = DropInTheme.shapes.searchBarShape,
    ) {
        // Remembered inside the Surface content so the flag survives recomposition; the border
        // color is read from it.
        var hasFocus by remember {
            mutableStateOf(false)
        }
        // This can be null when no keyboard controller is available, which is why the hide call
        // uses a safe call.
        val keyboardController = LocalSoftwareKeyboardController.current
        // Read-only field: gaining focus triggers onClick and keeps the keyboard hidden
        BasicTextField(
            modifier = Modifier
                .focusable()
                .background(
                    color = DropInTheme.colors.inputBgColor
                )
                .border(
                    width = 1.dp,
                    color = if (hasFocus) DropInTheme.colors.inputBorderFocusColor else DropInTheme.colors.inputBorderColor,
                    shape = DropInTheme.shapes.searchBarShape
                )
                .onFocusChanged {
                    // For example, a change from unfocused to focused switches the border to the
                    // focus color and calls onClick. A change back restores the normal border
                    // without calling onClick.
                    hasFocus = it.isFocused
                    if (hasFocus) {
                        onClick()
                    }
                    // This runs on both focus gain and focus loss.
                    keyboardController?.hide()
                },
            value = text,
            onValueChange = {},
            enabled = true,
            readOnly = true,
            singleLine = true,
            textStyle = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
                .copy(color = DropInTheme.colors.titleTextColor),
            cursorBrush = SolidColor(Color.Transparent),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier
                        .padding(
                            horizontal = 8.dp,
                            vertical = 0.dp
                        ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Together with the row's 8dp horizontal padding, the caption starts 14dp from
                    // the field's start edge.
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = caption,
                        color = DropInTheme.colors.placeHolderColor,
                        style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
                    )
                    // This leaves a 5dp gap between the caption and the value text.
                    Spacer(modifier = Modifier.width(5.dp))
                    // weight(1f) gives the value text all the row width left after the caption.
                    // CenterStart keeps the text left-aligned and vertically centered.
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        innerTextField()
                    }
                }
            })
    }
}
