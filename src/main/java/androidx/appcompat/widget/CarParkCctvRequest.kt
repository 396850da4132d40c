package androidx.appcompat.widget

/**
 * A car park's CCTV request record (only the package is shared with the library): the car park
 * the reply is for, the activity and the layout holding the CCTV list.
 */
class CarParkCctvRequest(@JvmField var carParkId: Int, @JvmField var activity: Any?, @JvmField var cctvLayout: Any?)
