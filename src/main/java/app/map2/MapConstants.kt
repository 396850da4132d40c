package app.map2

import com.galbefen.Main
import com.galbefen.R

/**
 * Map values the home page reads: the offsets between the map's grid and GPS positions (the same
 * as MapTileUtils'), and the short names of the districts Main.currentRegion picks (0 all,
 * 1 Hong Kong Island, 2 Kowloon, 3 New Territories).
 */
object MapConstants {
    const val latitudeOffset = MapTileUtils.latOffset
    const val longitudeOffset = MapTileUtils.lngOffset

    private val districtNameIds = arrayOf(R.string.district_all, R.string.district_hk_short, R.string.district_kl_short, R.string.district_nt_short)

    /** District name by region number, in the app's language; regions without a name give null. */
    val districtNames: Map<Int, String>
        get() {
            val context = Main.appContext ?: return emptyMap()
            return districtNameIds.withIndex().associate { (region, id) -> region to context.getString(id) }
        }
}
