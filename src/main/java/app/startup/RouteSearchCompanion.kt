package app.startup

import java.util.concurrent.CopyOnWriteArrayList

/** Keeps the receivers of the start-up components. */
object RouteSearchCompanion {
    val registered = CopyOnWriteArrayList<BroadcastReceiverHelper>()

    @JvmStatic
    fun register(helper: BroadcastReceiverHelper) {
        registered.add(helper)
    }
}
