package com.google.android.gms.internal.measurement

/** The supplier of the session switches ([SessionSwitches]): e7_2.b.a.a(). */
object e7_2 {
    @JvmField val b = Holder()

    class Holder {
        @JvmField val a = Supplier()
    }

    class Supplier {
        private val value = SessionSwitches()
        fun a(): Any = value
    }
}
