/*
 * Singleton no-op callback; calling invoke returns immediately without doing anything.
 */
package com.bramerel.dropin.core.ui.component

internal object LoadingButtonAction: () -> Unit  {
    override fun invoke() {
    }
}
