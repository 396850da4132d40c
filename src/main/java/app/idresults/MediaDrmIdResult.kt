package app.idresults

/** The SHA-256 in hex of the Widevine DRM's device-unique id ("" when there is none). */
class MediaDrmIdResult(val mediaDrmId: String) : IdResult {
    override fun fetchId(): String = mediaDrmId
}
