package com.google.android.gms.internal.measurement

/** The session switches read when a session starts. */
class f7 {
    val sessionStitching = false
}
