/*
 * Draws a fixed-height, single-line search field whose text is owned entirely by the caller:
 * searchQuery is displayed and each edit is only reported through onNewValueChange. A focus
 * listener keeps a local flag that switches the border colour and passes each focus event on to
 * the caller. The decoration places a search icon first, then a placeholder that shows only while
 * the query is empty, and a clear icon that shows only while it is not. The keyboard's action key
 * is set to Search and calls onSearch.
 */
package com.bramerel.dropin.core.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.R
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme

/**
 * The field is disabled by default (enabled = false), so callers must pass true for it to accept
 * typing; onSearchBarClick is attached to the surrounding Surface instead of the field itself.
 */
@Composable
internal fun SearchBar(
    modifier: Modifier = Modifier,
    searchQuery: String = "",
    placeHolder: String = stringResource(id = R.string.search),
    enabled: Boolean = false,
    onNewValueChange: (String) -> Unit = {},
    onSearch: ((KeyboardActionScope) -> Unit)? = null,
    onClear: () -> Unit = {},
    onSearchBarClick: () -> Unit = {},
    onFocusChange: (FocusState) -> Unit = {},
) {
    // This flag is used only to choose the border colour; it is remembered per composition and
    // starts unfocused.
    var isFocused by remember { mutableStateOf(false) }
    Surface(
        modifier = modifier
            .height(50.dp)
            .clickable(onClick = onSearchBarClick),
        shape = DropInTheme.shapes.searchBarShape
    ) {
        BasicTextField(
            modifier = Modifier
                .background(DropInTheme.colors.inputBgColor)
                .border(
                    1.dp,
                    color = if(isFocused)
                        DropInTheme.colors.inputBorderFocusColor
                    else
                        DropInTheme.colors.inputBorderColor,
                    shape = DropInTheme.shapes.searchBarShape
                )
                .onFocusChanged {
                    // hasFocus is also true when a child of this node holds focus, so the
                    // highlighted border stays on in that case too.
                    isFocused = it.hasFocus
                    // Local state is updated before the caller is notified, so the border reflects
                    // the same focus event the caller sees.
                    onFocusChange(it)
                },
            value = searchQuery,
            onValueChange = onNewValueChange,
            enabled = enabled,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = onSearch),
            singleLine = true,
            textStyle = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular).copy(
                color = DropInTheme.colors.titleTextColor
            ),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier
                        .padding(horizontal = 8.dp, vertical = 0.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(imageVector = Icons.Default.Search, contentDescription = null, tint = DropInTheme.colors.inputIconColor)
                    Spacer(modifier = Modifier.width(6.dp))
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // The placeholder is an overlay and not part of the edited text, so the
                        // caller's onNewValueChange never receives it.
                        if(searchQuery.isEmpty()) {
                            Text(
                                text = placeHolder,
                                color = DropInTheme.colors.placeHolderColor,
                                style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
                            )
                        }
                        // The inner field is drawn after the placeholder inside the same Box, so
                        // it sits on top, and both are aligned to the start of the row.
                        innerTextField()
                    }

                    // The clear icon only calls onClear and does not change the text itself; the
                    // caller must reset searchQuery to an empty string for the icon to disappear
                    // and the placeholder to return.
                    if(searchQuery.isNotEmpty()) {
                        Icon(
                            painter = painterResource(id = R.drawable.icon_clear),
                            contentDescription = null,
                            modifier = Modifier
                                .clickable(
                                    onClick = { onClear() }
                                ),
                            tint = DropInTheme.colors.inputIconColor
                        )
                    }
                }
            }
        )
    }
}
