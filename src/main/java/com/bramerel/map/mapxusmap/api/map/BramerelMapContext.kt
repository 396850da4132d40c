package com.bramerel.map.mapxusmap.api.map

import android.annotation.SuppressLint
import android.content.Context
import com.bramerel.map.auth.CognitoContext
import com.mapbox.mapboxsdk.Mapbox
import com.bramerel.map.mapxusmap.api.services.interfaces.IRoutePlanning
import com.bramerel.map.mapxusmap.impl.HttpRoutePlanning

/**
 * Process-wide holder of the application context for the indoor map. init without app id and
 * secret reads them from the manifest meta-data com.bramerel.api.v1.appid and ...secret.
 */
@SuppressLint("StaticFieldLeak")
object BramerelMapContext {
    private var context: Context? = null

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
        // The base map needs its library set up before any map view is made; no access token is
        // needed for the map server's styles.
        Mapbox.getInstance(context.applicationContext, null)
        CognitoContext.initCognito(context.applicationContext)
    }

    @JvmStatic
    fun init(context: Context, appid: String, secret: String) {
        this.context = context.applicationContext
        Mapbox.getInstance(context.applicationContext, null)
        CognitoContext.initCognito(context.applicationContext, appid, secret)
    }

    /** Throws until init has run. */
    @JvmStatic
    fun getContext(): Context = checkNotNull(context) { "BramerelMapContext.init must be called first" }

    @JvmStatic
    fun getMapServiceProvider(): MapServiceProvider = MapServiceProvider
}

/** Makes the service objects that talk to the map server. */
object MapServiceProvider {
    fun getRoutePlanning(): IRoutePlanning = HttpRoutePlanning()
}
