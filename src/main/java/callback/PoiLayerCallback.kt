package callback

import app.map.marker.Overlay

/** Told the toilet, mall and supermarket layers once the walking map layer has loaded. */
typealias PoiLayerCallback = (Overlay, Overlay, Overlay) -> Unit
