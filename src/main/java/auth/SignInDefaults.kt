package auth

/** Sign-in options of a client's settings; [DEFAULT] asks for no offline access and no ID token. */
class SignInDefaults private constructor(val offlineAccess: Boolean, val idTokenRequested: Boolean) {
    companion object {
        @JvmField
        val DEFAULT = SignInDefaults(false, false)
    }
}
