package versions

/** The name and version of one library, as sent in the user agent. */
data class VersionEntry(val name: String, val version: String)
