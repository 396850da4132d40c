/*
 * Singleton click callback of type () -> Unit; invoking it has no effect.
 */
package com.bramerel.dropin.core.ui.component

internal object AlertConfirmButtonAction: () -> Unit  {
    override fun invoke() {
    }
}
