/*
 * Holds the drop-in UI SDK's process-wide state and its entry points. The init calls set up the
 * map context, start the Koin dependency graph once, and configure file logging. setConfig and
 * setBottomSheetPeekHeight write into Compose state, so UI that reads it updates. The listener
 * setters store callbacks on the shared event dispatcher, and getDataSearcher resolves its object
 * from the Koin graph that init starts, so init has to run before it.
 */
package com.bramerel.dropin.impl

import android.content.Context
import android.util.Log
import androidx.compose.runtime.mutableStateOf
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.interfaces.IDataSearcher
import com.bramerel.dropin.api.interfaces.IDropInUISDK
import com.bramerel.dropin.core.di.coreModule
import com.bramerel.dropin.core.di.exportApiModule
import com.bramerel.dropin.core.di.repoModule
import com.bramerel.dropin.core.di.vmModule
import com.bramerel.dropin.core.event.BuildingEventListener
import com.bramerel.dropin.core.event.DataCollectionListener
import com.bramerel.dropin.core.event.EventListener
import com.bramerel.dropin.core.event.MapEventListener
import com.bramerel.dropin.core.event.NavigationEventListener
import com.bramerel.dropin.core.event.PoiEventListener
import com.bramerel.dropin.core.event.SearchByCategoryEventListener
import com.bramerel.dropin.core.event.SearchByKeywordEventListener
import com.bramerel.dropin.core.event.ShareLocationEventListener
import com.bramerel.dropin.core.event.SpecialEventListener
import com.bramerel.dropin.core.event.VenueEventListener
import com.bramerel.dropin.core.utils.eventDispatcher
import com.bramerel.dropin.core.utils.logI
import com.bramerel.dropin.core.utils.setupLog
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

object DropInUISDKImpl : IDropInUISDK {

    private const val TAG = "DropInUISDKImpl"

    /**
     * Guards initKoin so only the first init call in the process builds the Koin graph; later init
     * calls skip it.
     */
    private var isInitKoin = false

    /**
     * Set only by the three-argument init, as appid first and secret second; stays null after the
     * one-argument init.
     */
    internal var apiKeyInfo: Pair<String, String>? = null

    /**
     * Kept in Compose state so composables that read config through the getter recompose when
     * setConfig replaces it.
     */
    private val configState = mutableStateOf(DIConfig())

    internal var config: DIConfig
        get() {
            return configState.value
        }
        set(value) {
            configState.value = value
        }

    /**
     * Starts at -1 until setBottomSheetPeekHeight stores a value; exposed as state so the UI can
     * observe changes.
     */
    val bottomSheetPeekHeight = mutableStateOf(-1)

    private fun initKoin(appContext: Context) {
        if (!isInitKoin) {
            // Stops any global Koin context already running before startKoin, so a context started
            // elsewhere is replaced rather than started twice.
            stopKoin()
            startKoin {
                androidLogger()
                // Passes the application context, not the caller's, so the graph does not hold an
                // Activity.
                androidContext(appContext.applicationContext)
                modules(coreModule, vmModule, repoModule, exportApiModule)
            }
            isInitKoin = true
        }
    }

    /**
     * getExternalFilesDir can return null when external storage is unavailable; the !! then
     * throws, the catch logs the failure, and init carries on without file logging.
     */
    private fun initXlog(context: Context) = try {
        setupLog(context.getExternalFilesDir("Logs")!!.absolutePath)
    } catch (e: Exception) {
        Log.e("UISDK", "initXlog: fail", e)
    }

    /**
     * The map context is initialised before Koin, and logging is set up after both.
     */
    override fun init(context: Context) {
        BramerelMapContext.init(context)
        initKoin(context)
        initXlog(context)
        "init without appid & secret".logI("DropInUISDKImpl")
    }

    /**
     * If the one-argument init ran first, Koin is not restarted here, but the map context is
     * initialised again with the credentials and apiKeyInfo is set.
     */
    override fun init(context: Context, appid: String, secret: String) {
        BramerelMapContext.init(context, appid, secret)
        apiKeyInfo = appid to secret
        initKoin(context)
        initXlog(context)
        "init with appid & secret".logI("DropInUISDKImpl")
    }

    override fun setConfig(config: DIConfig) {
        this.config = config
    }

    override fun setBottomSheetPeekHeight(bottomSheetPeekHeight: Int) {
        "setBottomSheetPeekHeight $bottomSheetPeekHeight".logI(TAG)
        this.bottomSheetPeekHeight.value = bottomSheetPeekHeight
    }

    /**
     * Each setter assigns through a bound property reference on the dispatcher; passing null
     * clears that listener.
     */
    override fun setEventListener(eventListener: EventListener?) =
        eventDispatcher::eventListener.set(eventListener)

    override fun setBuildingEventListener(buildingEventListener: BuildingEventListener?) =
        eventDispatcher::buildingEventListener.set(buildingEventListener)

    override fun setDataCollectionListener(dataCollectionListener: DataCollectionListener?) =
        eventDispatcher::dataCollectionListener.set(dataCollectionListener)

    override fun setMapEventListener(mapEventListener: MapEventListener?) =
        eventDispatcher::mapEventListener.set(mapEventListener)

    override fun setNavigationEventListener(navigationEventListener: NavigationEventListener?) =
        eventDispatcher::navigationEventListener.set(navigationEventListener)

    override fun setPoiEventListener(poiEventListener: PoiEventListener?) =
        eventDispatcher::poiEventListener.set(poiEventListener)

    override fun setShareLocationEventListener(shareLocationEventListener: ShareLocationEventListener?) =
        eventDispatcher::shareLocationEventListener.set(shareLocationEventListener)

    override fun setSpecialEventListener(specialEventListener: SpecialEventListener?) =
        eventDispatcher::specialEventListener.set(specialEventListener)

    override fun setVenueEventListener(venueEventListener: VenueEventListener?) =
        eventDispatcher::venueEventListener.set(venueEventListener)

    override fun setSearchByCategoryEventListener(searchByCategoryEventListener: SearchByCategoryEventListener?) =
        eventDispatcher::searchByCategoryEventListener.set(searchByCategoryEventListener)

    override fun setSearchByKeywordEventListener(searchByKeywordEventListener: SearchByKeywordEventListener?) =
        eventDispatcher::searchByKeywordEventListener.set(searchByKeywordEventListener)

    /**
     * Looks up the searcher in the global Koin context; if init has not started Koin,
     * GlobalContext.get() throws.
     */
    override fun getDataSearcher(): IDataSearcher =
        GlobalContext.get().get<IDataSearcher>()

}
