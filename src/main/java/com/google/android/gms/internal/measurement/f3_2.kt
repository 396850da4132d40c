package com.google.android.gms.internal.measurement

/**
 * Holds two values side by side: b, the owner (a page, or the app for the one-value form), and c,
 * what is registered for it (a listener or a tracker).
 */
class f3_2(@JvmField val b: Any?, @JvmField val c: Any?) {
    constructor(owner: Any?) : this(owner, null)
}
