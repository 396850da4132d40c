package com.galbefen.component.way_finder

import d.c.a.a.b.s

/**
 * No-op request handler for the map engine.
 */
object NoOpRequestHandler : (s) -> Unit {
    /**
     * Accepts any request and does nothing.
     */
    override fun invoke(request: s) = Unit
}
