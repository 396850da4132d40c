package com.google.android.material.textfield

/** Told the exception of a task that failed. */
interface FailureListener {
    fun onFailure(exception: Exception?)
}
