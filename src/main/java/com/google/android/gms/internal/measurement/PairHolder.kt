package com.google.android.gms.internal.measurement

/**
 * Holds two values side by side: b, the owner (a page), and c, what is registered for it (a listener
 * or a tracker); built from a context, b is the security session's client and c its settings store.
 */
class PairHolder(@JvmField val b: Any?, @JvmField val c: Any?) {
    /** The security session's client (b) and where its settings are kept (c), for [context]. */
    constructor(context: android.content.Context) : this(app.startup.ConfigSource(context))

    private constructor(source: app.startup.ConfigSource) : this(app.startup.ClientConfig(source), source)
}
