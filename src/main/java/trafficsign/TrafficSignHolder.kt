package trafficsign

import app.map2.MapOverlayController
import com.galbefen.MainActivity

/** The activity and map that the traffic sign layers are shown on. */
class TrafficSignHolder(val activity: MainActivity, val map: MapOverlayController)
