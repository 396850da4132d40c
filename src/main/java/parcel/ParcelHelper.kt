package parcel

import android.os.BadParcelableException
import android.os.Parcel

/** Checks on a binder call's incoming data. */
object ParcelHelper {
    /** The call's data must have been read to the end. */
    @JvmStatic
    fun check(source: Parcel) {
        val remaining = source.dataAvail()
        if (remaining > 0) {
            throw BadParcelableException("Parcel data not fully consumed, unread size: $remaining")
        }
    }
}
