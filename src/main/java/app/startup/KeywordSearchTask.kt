package app.startup

import java.util.TreeMap

/** The headers of a request (BaseRequestHolder's heads); [kind] 0 starts with none. */
class KeywordSearchTask(val kind: Int) {
    val headers = TreeMap<String, String>()

    fun put(name: String, value: String) {
        headers[name] = value
    }

    override fun toString(): String = headers.toString()
}
