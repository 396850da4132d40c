// Stand-in for the HMS location kit's named preference store (not served). Without HMS core's context the values are
// kept in memory for the process, per store name.
package app.app.prefs

class PrefStore(val name: String) {
    private val values: MutableMap<String, Any?> = stores.getOrPut(name) { HashMap() }

    fun readLong(key: String): Long = values[key] as? Long ?: 0L
    fun readValue(key: String): String? = values[key] as? String
    fun write(key: String, value: Any?) { values[key] = value }

    companion object {
        private val stores = HashMap<String, MutableMap<String, Any?>>()
    }
}
