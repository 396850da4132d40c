package com.google.android.gms.internal.measurement

/** A measurement message type that SpecialEffectsUtils.requireNullA5 only accepts as null. */
class a5_2
