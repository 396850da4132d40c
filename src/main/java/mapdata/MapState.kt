package mapdata

import app.map.marker.Overlay

/**
 * The driving map's station marker lists, kept while the app runs: the charging stations' list and
 * the petrol and LPG stations' lists. Null until the stations are loaded.
 */
object MapState {
    @JvmStatic var chargingStation: Overlay? = null
    @JvmStatic var petrolStations: List<Overlay>? = null
    @JvmStatic var lpgStations: List<Overlay>? = null
}
