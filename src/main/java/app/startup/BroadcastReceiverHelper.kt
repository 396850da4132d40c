package app.startup

import com.galbefen.Main

/** A receiver registration kept for the app (see RouteSearchCompanion). */
class BroadcastReceiverHelper(val main: Main)
