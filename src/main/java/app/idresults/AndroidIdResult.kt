package app.idresults

/** The device's Settings.Secure android_id. */
class AndroidIdResult(val androidId: String) : IdResult {
    override fun fetchId(): String = androidId
}
