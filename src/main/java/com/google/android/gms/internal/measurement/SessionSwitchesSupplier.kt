package com.google.android.gms.internal.measurement

/** The supplier of the session switches ([SessionSwitches]): holder.supplier.get(). */
object SessionSwitchesSupplier {
    @JvmField val holder = Holder()

    class Holder {
        @JvmField val supplier = Supplier()
    }

    class Supplier {
        private val value = SessionSwitches()
        fun get(): Any = value
    }
}
