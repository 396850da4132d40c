/*
 * A no-argument action that returns immediately with no effect.
 */
package com.bramerel.dropin.core.ui.components

internal object PoiListDefaultAction : () -> Unit {
    override fun invoke() {}
}
