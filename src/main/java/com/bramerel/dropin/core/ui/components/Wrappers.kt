package com.bramerel.dropin.core.ui.components

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.bramerel.dropin.core.ui.theme.DropInTheme

/**
 * A wrapper for the bottom sheet content.
 *
 * @param modifier Modifier to be applied to the component.
 * @param backInterceptor When not null, back action will invoke this block instead the origin
 * default action.
 * @param isLoading When true, a loading circle is displayed instead of the content.
 * @param content The content to be displayed inside the bottom sheet.
 */
@Composable
fun BottomSheetWrapper(
    modifier: Modifier = Modifier,
    backInterceptor: (() -> Unit)? = null,
    isLoading: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // The handler is enabled only when an interceptor is given, so without one the back press
    // falls through to the default back behaviour.
    BackHandler(enabled = backInterceptor != null) {
        backInterceptor?.invoke()
    }
    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = DropInTheme.shapes.bottomSheetShape,
        color = DropInTheme.colors.backgroundColor
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding()
        ) {
            // The drag handle is drawn in both the loading and content states, so the sheet stays
            // draggable while loading.
            DragHandle()
            if (isLoading) {
                // The loading circle is centred horizontally; the content places its own children.
                LoadingCircle(modifier = Modifier.align(Alignment.CenterHorizontally))
            } else {
                content()
            }
        }

    }
}
