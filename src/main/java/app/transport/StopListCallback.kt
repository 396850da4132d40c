/*
 * Wraps a TransportView in a callback that hands loaded stops to loadDataItems.
 */
package app.transport

internal fun StopListCallback(self: TransportView): (List<*>) -> Unit {
    return { self.loadDataItems(it) }
}
