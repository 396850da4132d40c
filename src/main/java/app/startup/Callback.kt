package app.startup

import android.os.Trace
import com.google.firebase.components.Component
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory

/**
 * Component factories by kind. 16: builds the named component with its own factory inside a trace
 * section under the component's name.
 */
@Suppress("UNCHECKED_CAST")
class Callback(val kind: Int, val name: String, val component: Component<*>) : ComponentFactory<Any?> {
    override fun create(container: ComponentContainer): Any? {
        Trace.beginSection(name)
        try {
            return (component as Component<Any?>).factory.create(container)
        } finally {
            Trace.endSection()
        }
    }
}
