package com.google.android.material.textfield

/** Told the exception of a task that failed. */
interface y_2 {
    fun b(exception: Exception?)
}
