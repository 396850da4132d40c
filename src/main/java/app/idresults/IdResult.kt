package app.idresults

/** One device identifier read by the device-id signals; [fetchId] is its text ("" when none). */
interface IdResult {
    fun fetchId(): String
}
