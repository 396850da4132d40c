package com.google.android.gms.internal.measurement

/** A measurement message type that SpecialEffectsUtils.requireNullZ5 only accepts as null. */
class z5
