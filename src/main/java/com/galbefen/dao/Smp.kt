package com.galbefen.dao

/** A point of the SMP layer: its name and position. */
class Smp(val name: String, val lat: Double, val lon: Double)
