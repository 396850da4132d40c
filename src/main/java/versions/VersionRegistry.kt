package versions

/** Library versions registered at run time, shared by the process through [instance]. */
class VersionRegistry(val kind: Int) {
    private val versions = HashSet<VersionEntry>()

    @Synchronized
    fun register(entry: VersionEntry) {
        versions.add(entry)
    }

    @Synchronized
    fun getVersions(): Set<VersionEntry> = HashSet(versions)

    companion object {
        @Volatile
        @JvmStatic
        var instance: VersionRegistry? = null
    }
}
