package holder

import android.view.View

/**
 * The POI location page under one class in two roles. As the page (kind 17): activity, header,
 * map, title, data (the POI JSON) and binding (its views). As the views of poi_location_view, in
 * constructor order: activity the expand container, header, map, title the notice view, data the
 * hint label, binding the hint view, root, then the copyright label and the direction button and
 * its image.
 */
class PoiLocationView(val kind: Int) {
    var activity: Any? = null
    var header: Any? = null
    var map: Any? = null
    var title: Any? = null
    var data: Any? = null
    var binding: Any? = null
    var root: Any? = null
    var copyRightLabel: Any? = null
    var directionButton: Any? = null
    var directionImg: Any? = null
    /** The page's ETA requests by row key (EtaRequestCoroutine, "POIMapView"), as BookmarkView keeps its own. */
    val etaRequests = HashMap<String, app.eta.EtaRequest>()

    constructor(
        activity: Any?, header: Any?, map: Any?, title: Any?, data: Any?,
        binding: Any?, root: Any?, copyRightLabel: Any?, directionButton: Any?, directionImg: Any?
    ) : this(0) {
        this.activity = activity
        this.header = header
        this.map = map
        this.title = title
        this.data = data
        this.binding = binding
        this.root = root
        this.copyRightLabel = copyRightLabel
        this.directionButton = directionButton
        this.directionImg = directionImg
    }

    /** The page's root view (the root of its views). */
    fun contentView(): View = (binding as PoiLocationView).root as View
}
