package config

/**
 * The security check's settings: the package name and the signing certificate hashes (SHA-256,
 * Base64) the app must have, and the address that receives the check's reports. The second
 * constructor takes a finished copy of the settings.
 */
class AppSettings(
    val expectedPackageName: String,
    val expectedSigningCertificateHashBase64: Array<String>,
) {
    var watcherMail: String? = null

    constructor(settings: AppSettings) :
        this(settings.expectedPackageName, settings.expectedSigningCertificateHashBase64.copyOf()) {
        watcherMail = settings.watcherMail
    }
}
