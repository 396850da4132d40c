package android.support.v4.media

/**
 * A holder merged by the shrinker, one role per kind number: kind 13 keeps a device fingerprint's
 * owner, kind 0 (o_2) a fragment callback. b is the object the role works on.
 */
class b_2(val kind: Int, val b: Any?)
