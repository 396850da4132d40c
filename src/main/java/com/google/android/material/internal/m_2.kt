package com.google.android.material.internal

/** A module version choice: a the local version, b the remote one, c the selection (0 none, -1 local, 1 remote). */
class m_2 {
    @JvmField var a = 0
    @JvmField var b = 0
    @JvmField var c = 0
}
