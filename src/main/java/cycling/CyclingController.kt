package cycling

/**
 * A page that shows a picked or located place: its activity, its view name, and what it does once
 * the activity's current location has been updated.
 */
interface CyclingController {
    val activity: Any?
    val viewName: Any?
    fun onLocationUpdated()
}
