package versions

/**
 * Builds the user agent from the library versions of the container and of the registry: each
 * "name/version", space-separated.
 */
class VersionPublisher(private val entries: Set<Any?>, private val registry: VersionRegistry?) {
    fun getUserAgent(): String {
        val all = LinkedHashSet<VersionEntry>()
        entries.filterIsInstance<VersionEntry>().forEach { all.add(it) }
        registry?.getVersions()?.let { all.addAll(it) }
        return all.joinToString(" ") { it.name + "/" + it.version }
    }
}
