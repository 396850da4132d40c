package com.bramerel.dropin.api.interfaces

/** A search the caller may stop; its callback is then not called. */
interface Cancelable {
    fun cancel()
}
