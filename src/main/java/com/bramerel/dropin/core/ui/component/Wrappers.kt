/*
 * Wraps bottom-sheet content in a full-width themed surface that stacks DragHandle above either a
 * centered LoadingCircle or the caller's content, and can take over the system back press.
 */
package com.bramerel.dropin.core.ui.component

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.bramerel.dropin.core.ui.theme.DropInTheme

@Composable
fun BottomSheetWrapper(
    modifier: Modifier = Modifier,
    backInterceptor: (() -> Unit)? = null,
    isLoading: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // Back presses are intercepted only when a callback is supplied; with null the handler is
    // disabled and back falls through to the default behaviour.
    BackHandler(enabled = backInterceptor != null) {
        backInterceptor?.invoke()
    }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = DropInTheme.shapes.bottomSheetShape,
        color = DropInTheme.colors.backgroundColor,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth().navigationBarsPadding(),
            verticalArrangement = Arrangement.Top
        ) {
            DragHandle()
            // While loading, content is not composed at all, so its state is not kept across the
            // loading phase.
            if (isLoading){
                LoadingCircle(
                    modifier = Modifier.align(Alignment.CenterHorizontally)
                )
            }else{
                content()
            }
        }
    }
}
