package androidx.appcompat.widget

/**
 * A car park's CCTV request record under R8's name (only the package is shared with the library):
 * a is the car park id the reply is for, b the activity and c the layout holding the CCTV list.
 */
class q_2(@JvmField var a: Int, @JvmField var b: Any?, @JvmField var c: Any?)
