/*
 * Builds no-argument callbacks bound to a TransportView that reload the nearby routes around the
 * current map centre held in MainActivity. FilterRefreshLambda first copies every transport-type
 * filter flag from shared preferences into Main's static fields, while NearbyRefreshLambda leaves
 * those flags as they are. Both hand loadNearbyRoutes a fresh StopListCallback, so the loaded
 * stops end up in the view's loadDataItems.
 */
package app.transport

import app.util2.UiHelper
import com.galbefen.Main
import com.galbefen.MainActivity

// Reloads the transport type filters from the preferences, then reloads the nearby routes.
internal fun FilterRefreshLambda(view: TransportView): Function0<Unit> {
    return object : Function0<Unit> {
        override fun invoke() {
            // Each flag falls back to true when its preference has never been stored, so a fresh
            // install shows every transport type.
            Main.busFilter = UiHelper.getSharedPreferencesBoolean(view.activity, "PT-Bus-Filter", true)
            Main.gmbFilter = UiHelper.getSharedPreferencesBoolean(view.activity, "PT-GMB-Filter", true)
            Main.mtrFilter = UiHelper.getSharedPreferencesBoolean(view.activity, "PT-MTR-Filter", true)
            Main.lrtFilter = UiHelper.getSharedPreferencesBoolean(view.activity, "PT-LRT-Filter", true)
            Main.ferryFilter = UiHelper.getSharedPreferencesBoolean(view.activity, "PT-Ferry-Filter", true)
            Main.tramFilter = UiHelper.getSharedPreferencesBoolean(view.activity, "PT-Tram-Filter", true)
            Main.peakTramFilter = UiHelper.getSharedPreferencesBoolean(view.activity, "PT-Peak-Tram-Filter", true)
            Main.residentsServiceFilter = UiHelper.getSharedPreferencesBoolean(view.activity, "PT-Residents-Service-Filter", true)
            Main.crossHarbourTaxiFilter = UiHelper.getSharedPreferencesBoolean(view.activity, "PT-Cross-Harbor-Taxi-Filter", true)
            Main.urbanTaxiFilter = UiHelper.getSharedPreferencesBoolean(view.activity, "PT-Taxi-Urban-Filter", true)
            Main.ntTaxiFilter = UiHelper.getSharedPreferencesBoolean(view.activity, "PT-Taxi-NT-Filter", true)
            Main.ntUrbanTaxiFilter = UiHelper.getSharedPreferencesBoolean(view.activity, "PT-Taxi-NT-Urban-Filter", true)
            Main.lantauTaxiFilter = UiHelper.getSharedPreferencesBoolean(view.activity, "PT-Taxi-Lantau-Filter", true)
            // The fleet taxi flag is read from preferences only while Main.fleetTaxiEnabled is
            // true; otherwise it is forced to false whatever the stored value is.
            Main.fleetTaxiFilter = if (Main.fleetTaxiEnabled) UiHelper.getSharedPreferencesBoolean(view.activity, "PT-Taxi-Fleet-Filter", true) else false

            // The reload runs only after all fourteen flags have been assigned, and it is centred
            // on MainActivity's current centre coordinates.
            view.loadNearbyRoutes(MainActivity.centerLatitude, MainActivity.centerLongitude, StopListCallback(view))
        }
    }
}

/**
 * Same reload as above, but without re-reading the filter preferences.
 */
internal fun NearbyRefreshLambda(view: TransportView): Function0<Unit> {
    return object : Function0<Unit> {
        override fun invoke() {
            view.loadNearbyRoutes(MainActivity.centerLatitude, MainActivity.centerLongitude, StopListCallback(view))
        }
    }
}
