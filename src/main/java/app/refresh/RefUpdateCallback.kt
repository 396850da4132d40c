/*
 * Replaces the shared stop with a marker that carries the same marker id, and leaves it unchanged
 * for any other marker.
 */
package app.refresh

import app.map.marker.Marker
import transport.stop.RealTimeStop
import kotlin.jvm.internal.Ref

class RefUpdateCallback(val stopRef: Ref.ObjectRef<RealTimeStop>) : Function1<Marker, Unit> {
    override fun invoke(marker: Marker) {
        if (marker.markerId == stopRef.element.markerId) {
            stopRef.element = marker as RealTimeStop
        }
    }
}
