/*
 * A singleton no-argument callback whose invocation does nothing at all.
 */
package com.bramerel.dropin.core.ui.screen.search

internal object EmptyAction : () -> Unit {
    override fun invoke() {}
}
