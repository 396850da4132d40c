package app.idresults

/** The Google services framework id in hex ("" when the device has none). */
class GsfIdResult(val gsfId: String) : IdResult {
    override fun fetchId(): String = gsfId
}
