/*
 * Draws a read-only, search-bar-height field that shows a caption label, then the given text, then
 * an optional close button. Focus is the only input it reacts to. A remembered focus flag picks
 * the border colour. Gaining focus calls onClick, and any change of focus hides the soft keyboard.
 * The text never changes from inside, so callers change what is shown by passing a new text value.
 */
package com.bramerel.dropin.core.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.core.ui.searchBarSize
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme

/**
 * A needBorder value of false draws a 0.dp border, so the focus colour change is not visible. A
 * null onClose leaves out the close button entirely.
 */
@Composable
fun TextWithCaption(
    modifier: Modifier = Modifier,
    text: String,
    caption: String,
    shape: Shape = DropInTheme.shapes.searchBarShape,
    needBorder: Boolean = true,
    onClose: (() -> Unit)? = null,
    onClick: () -> Unit = {}
) {
    // Starts false and survives recomposition, so the first frame uses inputBorderColor. It is
    // written only by the focus callback below.
    var isFocused by remember { mutableStateOf(false) }
    // This can be null, which is why the hide call below uses a safe call.
    val softKeyboard = LocalSoftwareKeyboardController.current
    Surface(
        modifier = modifier.height(searchBarSize),
        shape = shape
    ) {
        // This is read again on every recomposition, so a focus change alone switches the border
        // between the two theme colours.
        val borderColor = if (isFocused) {
            DropInTheme.colors.inputBorderFocusColor
        } else {
            DropInTheme.colors.inputBorderColor
        }

        // Read-only field: gaining focus triggers onClick and keeps the soft keyboard hidden
        BasicTextField(
            value = text,
            onValueChange = {
            },
            modifier = Modifier.focusable()
                .background(DropInTheme.colors.inputBgColor)
                .border(
                    if (needBorder) 1.dp else 0.dp,
                    borderColor,
                    shape
                ).onFocusChanged {
                    // onClick runs only on the change into focus. Tapping again while already
                    // focused does not call it again until focus has been lost.
                    isFocused = it.isFocused
                    if (isFocused) onClick()
                    // This runs on every focus change, whether focus is gained or lost.
                    softKeyboard?.hide()
                },
            enabled = true,
            readOnly = true,
            textStyle = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
                .copy(color = DropInTheme.colors.titleTextColor),
            singleLine = true,
            cursorBrush = SolidColor(Color.Transparent),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Together with the row's 8.dp horizontal padding, the caption starts 14.dp
                    // from the left edge.
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = caption,
                        color = DropInTheme.colors.placeHolderColor,
                        style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    // Weight 1f gives the value all the width left after the caption and close
                    // button. A long single-line value stays inside that space and does not push
                    // the button off the row.
                    Box(modifier = Modifier.weight(1f)) {
                        innerTextField()
                    }
                    if (onClose != null) {
                        // This is a 24.dp circular button on the theme background colour, and it
                        // calls onClose directly.
                        IconButton(
                            onClick = onClose,
                            modifier = Modifier
                                .background(DropInTheme.colors.backgroundColor, CircleShape)
                                .size(24.dp)
                        ) {
                            // The fixed contentDescription is what accessibility services announce
                            // for this button.
                            Icon(
                                Icons.Filled.Close,
                                contentDescription = "Close"
                            )
                        }
                    }
                }
            }
        )
    }
}
