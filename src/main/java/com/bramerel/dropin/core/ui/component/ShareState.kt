/*
 * Pairs a ShareType with an untyped info value, kept as given.
 */
package com.bramerel.dropin.core.ui.component

class ShareState(
    val type: ShareType,
    val info: Any,
)
