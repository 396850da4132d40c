package com.google.android.gms.internal.measurement

/** The session switches read when a session starts. */
class SessionSwitches {
    val sessionStitching = false
}
