package com.bramerel.dropin.core.ui.utils

import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import com.bramerel.dropin.core.ui.components.TriSectionBottomSheetState
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.viewmodel.BaseViewModel

/**
 * Animates the bottom sheet to the given state.
 *
 * @param state The state the bottom sheet animates to (defaults to TriSectionBottomSheetState.HALF).
 */
@Composable
fun HandleBottomSheet(state: TriSectionBottomSheetState = TriSectionBottomSheetState.HALF) {
    val context = LocalDropInContext.current
    val bottomSheetState = context.bottomSheetState
    // Keyed on the sheet state and the target, so recomposing with the same target does not
    // restart the animation.
    LaunchedEffect(bottomSheetState, state) {
        bottomSheetState.animateTo(state)
    }
}

/**
 * Displays the view model's error message in a toast.
 *
 * @param vm The ViewModel instance containing the error event.
 * @param toastMode The toast duration.
 */
@Composable
fun ShowErrorToast(vm: BaseViewModel, toastMode: Int = Toast.LENGTH_SHORT) {
    val error by vm.event.collectAsState()
    val context = LocalContext.current
    // Keyed on the message, so the same value does not show the toast again on recomposition; a
    // null message shows nothing.
    LaunchedEffect(error.errorMessage) {
        error.errorMessage?.let {
            Toast.makeText(context, it, toastMode).show()
            vm.errorMessageShown()
        }
    }
}
