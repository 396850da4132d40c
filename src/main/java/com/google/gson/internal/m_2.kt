package com.google.gson.internal

/** Makes a new, empty collection or map instance. */
interface m_2 {
    fun p(): Any
}
