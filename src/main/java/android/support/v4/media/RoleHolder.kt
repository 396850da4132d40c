package android.support.v4.media

/**
 * A holder merged by the shrinker, one role per kind number: kind 13 keeps a device fingerprint's
 * owner, kind 0 (CallbackTask) a fragment callback,
 * kind 14 a security client's event stream. b is the object the role works on.
 */
class RoleHolder(val kind: Int, val b: Any?) {
    /** Kind 14: the event stream of the security session's client [config]. */
    constructor(config: app.startup.ClientConfig) : this(14, events.EventStream())
}
