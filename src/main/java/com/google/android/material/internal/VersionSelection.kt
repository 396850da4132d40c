package com.google.android.material.internal

/** A module version choice: the local version, the remote one, and the selection (0 none, -1 local, 1 remote). */
class VersionSelection {
    @JvmField var localVersion = 0
    @JvmField var remoteVersion = 0
    @JvmField var selection = 0
}
