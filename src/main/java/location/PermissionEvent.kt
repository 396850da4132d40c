package location

import com.google.firebase.crashlytics.KeyValueBuilder

/** Crash report key telling whether the location service found the location permissions granted. */
enum class PermissionEvent(private val value: String) : (KeyValueBuilder) -> Unit {
    HAVE("have"),
    NO("no");

    override fun invoke(builder: KeyValueBuilder) {
        builder.key("location_permission", value)
    }
}
