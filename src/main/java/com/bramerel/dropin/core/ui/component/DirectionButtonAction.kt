/*
 * A shared () -> Unit object whose invoke body is empty, doing nothing.
 */
package com.bramerel.dropin.core.ui.component

internal object DirectionButtonAction: () -> Unit {
    override fun invoke() {
    }
}
