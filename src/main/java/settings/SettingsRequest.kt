package settings

/** What a settings fetch is asked for: the app's ids, its version and the install's id. */
class SettingsRequest(
    val googleAppId: String,
    val deviceModel: String,
    val osBuildVersion: String,
    val osDisplayVersion: String,
    val instanceId: String,
    val displayVersion: String,
    val buildVersion: String
)
