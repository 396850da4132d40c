/*
 * A singleton no-argument callback whose invoke does nothing when called.
 */
package com.bramerel.dropin.core.ui.component

internal object AlertCancelButtonAction: () -> Unit  {
    override fun invoke() {
    }
}
