/*
 * Shared no-argument click handler whose invoke performs no action at all.
 */
package com.bramerel.dropin.core.ui.component

internal object VehicleButtonAction: () -> Unit  {
    override fun invoke() {
    }
}
