/*
 * Runs one of five unrelated deferred tasks, chosen by type, on an untyped target that each branch
 * casts to the type it needs. Its tasks are: showing a presenter's three route lines, wrapping a
 * stream in a buffered stream, reading a boxed Long, refreshing a snapshot panel, and listing the
 * peer certificates of a handshake. A target of the wrong type throws ClassCastException.
 */
package app.routesearch

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.io.BufferedInputStream

class RouteTaskLambda(val type: Int, val target: Any?) : kotlin.jvm.functions.Function0<Any?> {
    override fun invoke(): Any? {
        when (type) {
            0 -> {
                val presenter = target as app.routesearch.RouteSearchP2PDetailPresenter
                presenter.mapOverlayController.setLineVisible(presenter.routeLine1.id, true)
                presenter.mapOverlayController.setLineVisible(presenter.routeLine2.id, true)
                presenter.mapOverlayController.setLineVisible(presenter.routeLine3.id, true)
                return kotlin.Unit
            }
            1 -> {
                // The buffer size is read from the current configuration on each call.
                val bufferSize = config.ConfigValue.current.bufferSize
                return BufferedInputStream(target as stream.SourceStream, bufferSize)
            }
            2 -> {
                // A null element yields -1 instead of null.
                return ((target as kotlin.jvm.internal.Ref.ObjectRef<*>).element as Long?) ?: -1L
            }
            3 -> {
                val panel = target as app.cctv2.SnapshotPanel
                if (panel.snapshotViews.size > 0) {
                    // This throws if the current display mode's view has no entry in
                    // districtIndex.
                    val districtEntries = panel.districtIndex[panel.snapshotViews[app.cctv2.SnapshotPanel.displayMode]]!!
                    val configEntry = districtEntries[app.cctv2.SnapshotPanel.languageIndex]
                    panel.showSnapshots(panel.columnCount, configEntry)
                }
                (panel.mainLayout.secondary as SwipeRefreshLayout).isRefreshing = false
                return kotlin.Unit
            }
            else -> {
                // This throws when no handshake is held; a certificate that is not X.509 fails the
                // cast.
                val new = (target as connection.HandshakeHolder).handshake!!
                val listCertificates = new.peerCertificates
                val arrayList = ArrayList<java.security.cert.X509Certificate>(listCertificates.size)
                for (item in listCertificates) {
                    arrayList.add(item as java.security.cert.X509Certificate)
                }
                return arrayList
            }
        }
    }
}
