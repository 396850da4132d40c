package com.google.android.gms.internal.measurement

/** The measurement messages' wire-format sizes. */
object WireFormatSizes {
    /** Bytes a value takes as an unsigned varint: 7 bits a byte, 1 to 5 bytes. */
    @JvmStatic
    fun varintSize(value: Int): Int = (352 - Integer.numberOfLeadingZeros(value) * 9) ushr 6
}
