/*
 * A no-argument callback whose invoke returns without doing anything.
 */
package com.bramerel.dropin.core.ui.components

internal object CommonItemDefaultAction : () -> Unit {
    override fun invoke() {}
}
