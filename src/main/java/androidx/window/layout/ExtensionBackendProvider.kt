/*
 * Builds the window-layout backend from an extension component, if one can be obtained. It takes
 * the class loader of n_2's class, wraps it with a DispatchAdapter in k_2, and asks that for the
 * component. An API level of 2 or more gives the V2 adapter, exactly 1 the V1 adapter, and
 * anything lower the empty adapter. It returns null with no loader, no component, or any
 * Throwable.
 */
package androidx.window.layout

import backend.EmptyWindowAdapter
import backend.ExtensionsWindowAdapterV1
import backend.ExtensionsWindowAdapterV2
import app.bridge2.DispatchAdapter
import windowcore.ExtensionVersion

object ExtensionBackendProvider : () -> Any? {

    override fun invoke(): Any? {
        return try {
            val classLoader = n_2::class.java.classLoader
            val loader = if (classLoader != null) {
                k_2(classLoader, DispatchAdapter(classLoader))
            } else {
                null
            }
            val extensionComponent = loader?.a()
            if (extensionComponent != null) {
                // classLoader is non-null here, since a component only exists when the loader was
                // built.
                val adapter = DispatchAdapter(classLoader!!)
                val api = ExtensionVersion.apiLevel()
                // Pick the adapter matching the available extension API level
                when {
                    api >= 2 -> ExtensionsWindowAdapterV2(extensionComponent)
                    api == 1 -> ExtensionsWindowAdapterV1(extensionComponent, adapter)
                    else -> EmptyWindowAdapter()
                }
            } else {
                null
            }
        } catch (extra: Throwable) {
            val backendLazy = m_2.a
            null
        }
    }
}
