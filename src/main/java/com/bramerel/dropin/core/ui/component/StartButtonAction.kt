/*
 * A () -> Unit singleton object; its invoke has an empty body.
 */
package com.bramerel.dropin.core.ui.component

internal object StartButtonAction: () -> Unit  {
    override fun invoke() {
    }
}
