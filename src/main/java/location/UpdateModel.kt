package location

/** Sets the interval of location updates. */
interface UpdateModel {
    fun setInterval(interval: Long)
}
