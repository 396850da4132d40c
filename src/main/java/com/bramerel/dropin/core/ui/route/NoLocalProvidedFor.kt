package com.bramerel.dropin.core.ui.route

/**
 * Returns Nothing, so it can serve as the default factory for any local type.
 */
fun noLocalProvidedFor(name: String): Nothing {
    error("CompositionLocal $name not present")
}
