/*
 * Renders a single-line search input whose text belongs entirely to the caller: the field shows
 * searchQuery and passes each edit to onNewValueChange without storing it. Only focus is kept
 * locally, to pick the border colour, and every focus change is also forwarded to onFocusChange.
 * The decoration box lays out a search icon, then the text or a placeholder, then a clear icon
 * that appears only while the query is non-empty. Because enabled defaults to false, a default
 * instance accepts no typing and acts only as a tap target through onSearchBarClick.
 */
package com.bramerel.dropin.core.ui.component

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
 * For live editing a caller must pass enabled = true and feed each value from onNewValueChange
 * back in as searchQuery, or the shown text never changes.
 */
@Composable
fun SearchBar(
    modifier: Modifier = Modifier,
    searchQuery: String = "",
    placeHolder: String = stringResource(R.string.search),
    enabled: Boolean = false,
    onNewValueChange: (String) -> Unit = {},
    onSearch: ((KeyboardActionScope) -> Unit)? = null,
    onClear: () -> Unit = {},
    onSearchBarClick: () -> Unit = {},
    onFocusChange: (FocusState) -> Unit = {},
) {
    // Remembered so the focus flag survives recomposition; it starts false and is changed only by
    // the focus callback below.
    var isFocused by remember { mutableStateOf(false) }
    // The height is fixed at 50dp, and the click handler on the Surface wraps the whole bar.
    Surface(
        modifier = modifier
            .height(height = 50.dp)
            .clickable(
                onClick = onSearchBarClick
            ),
        shape = DropInTheme.shapes.searchBarShape
    ) {
        // The search key on the keyboard calls onSearch; when it is left null, pressing that key
        // runs no handler from this component.
        BasicTextField(
            modifier = Modifier
                .background(color = DropInTheme.colors.inputBgColor)
                .border(
                    width = 1.dp,
                    color = if (isFocused) {
                        DropInTheme.colors.inputBorderFocusColor
                    } else {
                        DropInTheme.colors.inputBorderColor
                    },
                    shape = DropInTheme.shapes.searchBarShape
                )
                .onFocusChanged {
                    // The local flag is set before forwarding, so the border follows focus
                    // whatever the caller's callback does.
                    isFocused = it.isFocused
                    onFocusChange(it)
                },
            value = searchQuery,
            onValueChange = onNewValueChange,
            enabled = enabled,
            singleLine = true,
            textStyle = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
                .copy(color = DropInTheme.colors.titleTextColor),
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = onSearch),
            decorationBox = { innerTextField ->
                Row(
                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 0.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = null,
                        tint = DropInTheme.colors.inputIconColor
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    // weight(1F) gives this box all the width left after the icons, which pushes
                    // the clear icon to the end of the row.
                    Box(
                        modifier = Modifier.weight(1F)
                    ) {
                        // The placeholder and the inner field are drawn in the same box and
                        // overlap; with searchQuery "" the placeholder shows, and with "a" it is
                        // gone.
                        if (searchQuery.isEmpty()) {
                            Text(
                                text = placeHolder,
                                color = DropInTheme.colors.placeHolderColor,
                                style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular)
                            )
                        }
                        innerTextField()
                    }

                    // Tapping the clear icon only calls onClear; the caller must set searchQuery
                    // to "" for both the text and this icon to disappear.
                    if (searchQuery.isNotEmpty()) {
                        Icon(
                            painter = painterResource(id = R.drawable.icon_clear),
                            contentDescription = null,
                            modifier = Modifier
                                .clickable(
                                    onClick = onClear
                                ),
                            tint = DropInTheme.colors.inputIconColor
                        )
                    }
                }
            },
        )
    }
}
