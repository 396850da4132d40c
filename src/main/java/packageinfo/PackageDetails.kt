package packageinfo

/** What AppUtils.queryPackageInfo read about a package; -1 and null where it read nothing. */
class PackageDetails {
    var uid: Int = -1

    var versionCode: Long = -1L

    var versionName: String? = null

    var targetSdkVersion: Int = -1

    var signatureSha256: String? = null
}
