/*
 * A singleton dismiss callback; invoking it has no effect whatsoever.
 */
package com.bramerel.dropin.core.ui.screen.search

internal object EmptyDismissAction : () -> Unit {
    override fun invoke() {}
}
