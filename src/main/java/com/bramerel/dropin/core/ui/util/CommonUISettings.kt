/*
 * Compose helpers that drive shared UI from effects: one animates the app-wide bottom sheet to a
 * target state, and the other shows each view model error message as a toast and then reports it
 * shown.
 */
package com.bramerel.dropin.core.ui.util

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bramerel.dropin.core.ui.component.TriSectionBottomSheetState
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.viewmodel.BaseViewModel

@Composable
fun HandleBottomSheet(
    targetState: TriSectionBottomSheetState = TriSectionBottomSheetState.HALF
) {
    val bottomSheet = LocalDropInContext.current.bottomSheetState
    // Keyed on both values, so the animation runs again whenever the sheet instance or the target
    // state changes.
    LaunchedEffect(bottomSheet, targetState) {
        bottomSheet.animateTo(targetState)
    }
}

@Composable
fun ShowErrorToast(
    vm: BaseViewModel,
    toastMode: Int = Toast.LENGTH_SHORT
) {
    val error by vm.event.collectAsStateWithLifecycle()
    val context = LocalContext.current

    // Runs only when the message text changes, and a null message shows nothing.
    LaunchedEffect(error.errorMessage) {
        error.errorMessage?.let { message ->
            Toast.makeText(context, message, toastMode).show()
            vm.errorMessageShown()
        }
    }
}
