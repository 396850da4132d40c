package app.startup

import java.util.concurrent.ConcurrentHashMap

/**
 * The checks' store of what was found, by name. A check that fails puts its name with no value;
 * [contains] tells later checks and the caller which ones did.
 */
class Settings2 {
    private val entries = ConcurrentHashMap<String, Any>()
    private val names = ConcurrentHashMap.newKeySet<String>()

    fun put(name: String, value: Any?) {
        names.add(name)
        if (value != null) {
            entries[name] = value
        } else {
            entries.remove(name)
        }
    }

    fun get(name: String): Any? = entries[name]

    operator fun contains(name: String): Boolean = name in names
}
