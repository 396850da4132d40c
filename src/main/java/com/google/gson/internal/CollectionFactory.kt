package com.google.gson.internal

/** Makes a new, empty collection or map instance. */
interface CollectionFactory {
    fun newCollection(): Any
}
