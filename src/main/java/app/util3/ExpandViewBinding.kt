package app.util3

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

/**
 * Views that pages hold together under one name, chosen by the constructor used: the map's
 * expand handle (expand_arrow_view: arrow holder, root and line) or the map location page
 * (map_location_view: header, root and map frame; kind is the layout's number, 16).
 */
class ExpandViewBinding private constructor(val root: View?) {
    lateinit var expandArrowImgView: RelativeLayout
    lateinit var expandLineView: RelativeLayout
    lateinit var header: LinearLayout
    lateinit var content: FrameLayout
    var kind = 0

    /** The map location page's root. */
    val mapLocationViewMain: View get() = root!!

    constructor(arrowView: RelativeLayout, root: RelativeLayout, lineView: RelativeLayout) : this(root as View) {
        expandArrowImgView = arrowView
        expandLineView = lineView
    }

    constructor(header: LinearLayout, root: LinearLayout, content: FrameLayout, kind: Int) : this(root as View) {
        this.header = header
        this.content = content
        this.kind = kind
    }

    // The plug-in provider table role (product ids to provider class names, providers made so far by name, the service type)
    @JvmField var productPaths: LinkedHashMap<Int, List<String>> = LinkedHashMap()
    @JvmField var providerCache: LinkedHashMap<String, Any?> = LinkedHashMap()
    @JvmField var serviceClass: Class<*>? = null
    // The taxi list page's holder (kind 12): its activity, its view binding and its list adapter.
    var activity: Any? = null
    var binding: Any? = null
    var adapter: Any? = null

    constructor(marker: Char, kind: Int) : this(null as View?) {
        this.kind = kind
    }

    /** Redraws the held list. */
    fun refreshViews() {
        (adapter as androidx.recyclerview.widget.RecyclerView.Adapter<*>?)?.notifyDataSetChanged()
    }
}
