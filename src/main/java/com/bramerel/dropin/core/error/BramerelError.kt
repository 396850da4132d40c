/*
 * Sealed base for the error types, each carrying an optional message that defaults to null.
 */
package com.bramerel.dropin.core.error

sealed class BramerelError(
    val msg: String? = null,
)
