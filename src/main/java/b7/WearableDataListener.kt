package b7

/** Told of a data item from a connected wearable. */
interface WearableDataListener {
    fun onData(data: Any)
}
