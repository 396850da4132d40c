package layout

import java.lang.reflect.Method

/** A registered listener proxy; dispose() removes it again through the source's remove method. */
class ListenerSubscription(private val remove: Method, private val source: Any, private val listener: Any) {
    fun dispose() {
        remove.invoke(source, listener)
    }
}
