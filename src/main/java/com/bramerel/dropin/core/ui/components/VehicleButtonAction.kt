/*
 * Defines a shared action lambda whose empty body does nothing.
 */
package com.bramerel.dropin.core.ui.components

internal val VehicleButtonAction: (() -> Unit) = {}
