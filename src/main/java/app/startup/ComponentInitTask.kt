package app.startup

import com.galbefen.AppUtils
import com.galbefen.Main
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ComponentInitTask(
    private val state: AppState,
    private val main: Main
) {

    suspend fun invoke() {
        val components = state.components
        listOf<Any?>(
            components.routeController, components.sessionRepository,
            components.stopController, components.statusViewBinder, components.loginRepository,
            components.deviceRepository, components.notificationController, components.themeController,
            components.keyguardHelper, components.alertController, components.favoritesStore,
            components.mapController, components.searchController, components.listController, components.cacheStore,
            components.analyticsTracker, components.pageLoader, components.timingTracker,
            components.serviceInfoLoader, components.fareCalculator
        )
            .forEach { (it as CyclingIconClickListener?)?.attach(main) }
        val cctv = components.loginRepository as CctvClickListener
        val task = cctv.task
        if ((task == null) || task.isDone) {
            cctv.attachTask(TaskLauncher.start(
                ViewClickListener(
                    cctv,
                    main,
                    1)))
        }
        val bytes = byteArrayOf()
        AppUtils.decode(bytes, byteArrayOf())
        state.utils.process(
            String(bytes, Charsets.UTF_8)
                .intern())
        withContext(Dispatchers.Main) {
            PeriodicRefreshTask(state, main).invoke()
        }
        val config = state.config
        config.splash.callbacks.add(
            PoiCallback(
            config.trace,
            config.lift,
            config.trace.killed,
            config.success
        )
        )
    }
}
