package facility

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.map.marker.Overlay
import com.galbefen.R

/**
 * The walking map layers: washrooms, malls and supermarkets, one overlay each, made on the first
 * load and kept for the process. mapping gives each overlay by the server's type code.
 */
object FacilityLayers {
    lateinit var toilets: Overlay
        private set
    lateinit var malls: Overlay
        private set
    lateinit var stores: Overlay
        private set

    /** Type code (TOI, MAL, CVS) to overlay; empty until the first load. */
    val mapping = HashMap<String, Overlay>()

    /** Makes the three overlays if they don't exist yet. */
    @Synchronized
    fun load(context: Context) {
        if (mapping.isNotEmpty()) return
        toilets = Overlay("walk toilet", icon(context, R.drawable.map_layer_toilet), ArrayList())
        malls = Overlay("walk mall", icon(context, R.drawable.map_layer_mall), ArrayList())
        stores = Overlay("walk supermarket", icon(context, R.drawable.map_layer_supermarket), ArrayList())
        mapping["TOI"] = toilets
        mapping["MAL"] = malls
        mapping["CVS"] = stores
    }

    private fun icon(context: Context, id: Int): Bitmap = BitmapFactory.decodeResource(context.resources, id)
}
