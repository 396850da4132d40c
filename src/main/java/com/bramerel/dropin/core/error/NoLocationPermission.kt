package com.bramerel.dropin.core.error

/** The user asked for their location, but the app may not read it. */
object NoLocationPermission : BramerelError("location permission not granted")
